/*
 * Mutable holder for one share: text, image and video lists, dimensions, orientation, thumbnail,
 * plus content type, share type, target platform and file path. Fields without setters here
 * (title, description, link, shareUrl, extra, imagePaths, thumbnail) keep their null defaults, so
 * their getters return null; contentType can be set but not read back from outside.
 */
package com.cytaren.abilitysnsmanager.share;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Wrapper class to hold share data/attributes
 */
public class ShareInfo {

    private String title = null;
    private String description = null;
    private String text = null;
    private String link = null;
    private String shareUrl = null;
    private String extra = null;
    /**
     * width, height and orientation default to 0, and their setters accept any int without a range
     * check.
     */
    private int width;
    private int height;
    private int orientation;

    /**
     * Lists are stored and returned as the same references, with no copy made, so a caller
     * changing a list after setting it, or one returned by a getter, changes this object; each
     * starts as null.
     */
    private ArrayList<Uri> imageUris;
    private ArrayList<String> imagePaths;

    private ArrayList<Uri> videoUris;

    private Bitmap thumbnail;


    public int getWidth() {
        return this.width;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return this.height;
    }
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Get shared image/video orientation.
     * @return orientation
     */
    public int getOrientation() {
        return this.orientation;
    }
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }
    public void setText(String txt) { this.text = txt; }

    public String getLink() {
        return link;
    }

    public String getShareUrl() {
        return shareUrl;
    }


    public ArrayList<Uri> getImageUris() {
        return imageUris;
    }
    public void setImageUris(ArrayList<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public ArrayList<String> getImagePaths() {
        return imagePaths;
    }

    public ArrayList<Uri> getVideoUris() {
        return videoUris;
    }
    public void setVideoUris(ArrayList<Uri> videoUris) {
        this.videoUris = videoUris;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    /** What the share is (12288 media from the gallery), how it is made and where it goes. */
    private int contentType;
    /**
     * shareType and platform default to 0 and accept any int.
     */
    private int shareType;
    private int platform;
    private String filePath;

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

}
