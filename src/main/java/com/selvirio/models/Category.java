/*
 * Read-only record of one category with every field a string, which LocalStore stores with id in
 * the cid column and totalItems in total, and which getCategories rebuilds with the same argument
 * order.
 */
package com.selvirio.models;

public class Category {

    private String id, name, image, imageUrl, totalItems;

    public Category(String id, String name, String image, String imageUrl, String totalItems) {
        this.id = id;
        this.name = name;
        this.image = image;
        this.imageUrl = imageUrl;
        this.totalItems = totalItems;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTotalItems() {
        return totalItems;
    }
}
