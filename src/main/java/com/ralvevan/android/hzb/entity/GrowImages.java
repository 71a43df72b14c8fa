/*
 * One dated group of growth-record images: the date kept as a plain string, and images parsed from
 * the raw imageString into an ImageList.
 */
package com.ralvevan.android.hzb.entity;

import com.ralvevan.android.hzb.entity.list.ImageList;

import org.json.JSONObject;

/**
 * 成长记录
 */
public class GrowImages {

    private String imageString;
    private String date;
    public ImageList images = new ImageList();

    /**
     * Keeps images in step with the string by calling setContent on the existing list; fromJson
     * uses this path.
     */
    public void setImageString(String imageString) {
        this.imageString = imageString;
        this.images.setContent(imageString);
    }

    public String getImageString() {
        return this.imageString;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public static GrowImages fromJson(JSONObject json) {
        GrowImages images = new GrowImages();
        images.date = json.optString("date");
        images.setImageString(json.optString("images"));
        return images;
    }
}
