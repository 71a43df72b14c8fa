/*
 * Parses a growth-record page: the minimum message id plus a list of dated photo groups. Each
 * group is built by GrowImages.fromJson.
 */
package com.ralvevan.android.hzb.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长记录的数据格式
 */
public class GrowData {

    private Long minMessageId;
    public List<GrowImages> photos;

    public GrowData() {

    }

    public Long getMinMessageId() {
        return minMessageId;
    }

    public void setMinMessageId(Long minMessageId) {
        this.minMessageId = minMessageId;
    }

    public List<GrowImages> getPhotos() {
        return photos;
    }

    public void setPhotos(List<GrowImages> photos) {
        this.photos = photos;
    }

    public static GrowData fromJson(JSONObject json) {
        GrowData data = new GrowData();
        // optLong returns 0 for a missing key, so minMessageId is never null after fromJson even
        // though the field is a Long.
        data.minMessageId = json.optLong("minMessageId");
        // photos is non-null after parsing and stays empty when the array is absent.
        data.photos = new ArrayList<>();
        JSONArray photos = json.optJSONArray("photos");
        if (photos != null) {
            for (int i = 0; i < photos.length(); i++) {
                GrowImages growImages = GrowImages.fromJson(photos.optJSONObject(i));
                data.photos.add(growImages);
            }
        }
        return data;
    }
}
