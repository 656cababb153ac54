/*
 * Holds one theme: ids, category, two image URLs, the apk URL, counts and tags, all as strings.
 * ThemeFetchTask and LocalStore.getThemes build it with the same eleven-argument order, and
 * LocalStore.addTheme writes every getter to its own column plus apk, so reordering the parameters
 * silently swaps stored values. Counts and the average have setters, while identity and URLs are
 * fixed after construction.
 */
package com.selvirio.models;

/**
 * A theme entry of the API: a wallpaper-like preview plus the apk that installs the theme.
 */
public class Theme {

    private String id, cid, categoryName, imageUrl, image, themeUrl, totalViews, totalRate, averageRating, totalDownloads, tags;

    /**
     * imageUrl comes before image, and themeUrl sits between image and the counts; the fetch task
     * fills them from wallpaper_image, wallpaper_image_thumb and apk.
     */
    public Theme(String id, String cid, String categoryName, String imageUrl, String image, String themeUrl,
                 String totalViews, String totalRate, String averageRating, String totalDownloads, String tags) {
        this.id = id;
        this.cid = cid;
        this.categoryName = categoryName;
        this.imageUrl = imageUrl;
        this.image = image;
        this.themeUrl = themeUrl;
        this.totalViews = totalViews;
        this.totalRate = totalRate;
        this.averageRating = averageRating;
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
     * The full-size preview.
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

    /**
     * The theme's apk.
     */
    public String getThemeUrl() {
        return themeUrl;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public void setTotalViews(String totalViews) {
        this.totalViews = totalViews;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public void setTotalRate(String totalRate) {
        this.totalRate = totalRate;
    }

    public String getAverageRating() {
        return averageRating;
    }

    /**
     * Stored under the rate_avg column, like Wallpaper's averageRate.
     */
    public void setAverageRating(String averageRating) {
        this.averageRating = averageRating;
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
