/*
 * Holds a named place with a latitude and longitude read from JSON. Two locations are equal when
 * their coordinates match exactly, whatever their name or address.
 */
package com.ralvevan.android.hzb.entity;

import org.json.JSONObject;

public class Location {

    /**
     * 9999 lies outside every real latitude (-90 to 90) and longitude (-180 to 180), so it cannot
     * collide with a real coordinate.
     */
    public static final double INVALID_LATITUDE = 9999;
    public static final double INVALID_LONGITUDE = 9999;

    public double latitude;
    public double longitude;
    public String name;
    public String address;

    @Override
    public boolean equals(Object object) {
        boolean retVal = false;
        if (object instanceof Location) {
            Location another = (Location) object;
            if (this.latitude == another.latitude && this.longitude == another.longitude) {
                retVal = true;
            }
        }
        return retVal;
    }

    public static Location fromJSON(JSONObject jsonObject) {
        Location location = new Location();
        // optDouble gives NaN when the "lat" or "long" key is missing.
        location.latitude = jsonObject.optDouble("lat");
        location.longitude = jsonObject.optDouble("long");
        location.name = jsonObject.optString("name");
        location.address = jsonObject.optString("addr");
        return location;
    }
}
