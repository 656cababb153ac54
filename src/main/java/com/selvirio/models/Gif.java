/*
 * Read-only record of one GIF with all fields as strings: GIFsDetailsActivity loads getImage full
 * size, and LocalStore's favourite table writes each field to its own column, keyed by id.
 */
package com.selvirio.models;

public class Gif {

    private String id, image, totalViews, totalRate, averageRate, thumb, tags;

    /**
     * Argument order matters: LocalStore.getGifs builds GIFs as id, image, views, rate count,
     * average, thumb, tags.
     */
    public Gif(String id, String image, String totalViews, String totalRate, String averageRate, String thumb, String tags) {
        this.id = id;
        this.image = image;
        this.totalViews = totalViews;
        this.totalRate = totalRate;
        this.averageRate = averageRate;
        this.thumb = thumb;
        this.tags = tags;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTotalViews() {
        return totalViews;
    }

    public String getTotalRate() {
        return totalRate;
    }

    public String getAverageRate() {
        return averageRate;
    }

    public String getThumb() {
        return thumb;
    }

    public String getTags() {
        return tags;
    }

    /**
     * The feed gives a GIF no category, so the grids' category label gets its tags.
     */
    public String getCategoryName() {
        return tags;
    }
}
