/*
 * Plain pair of an area and a city name, both assigned by the constructor.
 */
package com.ralvevan.android.hzb.entity;

public final class City {

    public String area;

    public String name;

    public City(String area, String name) {
        this.area = area;
        this.name = name;
    }
}
