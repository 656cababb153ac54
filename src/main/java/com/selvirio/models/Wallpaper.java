/*
 * Holds one wallpaper with its category, two image URLs, counts and tags. WallPaperFetchTask and
 * LocalStore.getWallpapers build it with the same ten-argument order, and LocalStore.addWallpaper
 * maps each getter to a column, so the parameter order has to stay in step with both. One
 * wallpaper can be stored in several lists at once, keyed by list and id.
 */
package com.selvirio.models;

/**
 * A wallpaper entry of the API. Counts and rates are kept as the text the API sends.
 */
public class Wallpaper {

    private String id, cid, categoryName, imageUrl, image, totalViews, totalRate, averageRate, totalDownloads, tags;

    /**
     * Because every field is a String, swapping imageUrl and image still compiles but shows the
     * thumbnail in place of the full image.
     */
    public Wallpaper(String id, String cid, String categoryName, String imageUrl, String image, String totalViews,
                     String totalRate, String averageRate, String totalDownloads, String tags) {
        this.id = id;
        this.cid = cid;
        this.categoryName = categoryName;
        this.imageUrl = imageUrl;
        this.image = image;
        this.totalViews = totalViews;
        this.totalRate = totalRate;
        this.averageRate = averageRate;
        this.totalDownloads = totalDownloads;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getCid() {
        return cid;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * The full-size image.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * The thumbnail.
     */
    public String getImage() {
        return image;
    }

    public String getTotalViews() {
        return totalViews;
    }

    /**
     * The setters change only this object; stored rows change through LocalStore.updateCounts.
     */
    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public String getAverageRate() {
        return averageRate;
    }

    public void setAverageRate(String averageRate) {
        this.averageRate = averageRate;
    }

    public String getTotalDownloads() {
        return totalDownloads;
    }

    public void setTotalDownloads(String totalDownloads) {
        this.totalDownloads = totalDownloads;
    }

    public String getTags() {
        return tags;
    }
}
