package com.milevia.bbs.model;

/**
 * One image of a discovery post.
 */
public class ImageBean {

    /**
     * Small image for the lists.
     */
    private String thumb;

    /**
     * Full image.
     */
    private String image;

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
