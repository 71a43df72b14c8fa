/*
 * Plain holder of a province name and its cities; either may be null.
 */
package com.ralvevan.android.hzb.entity;

import java.util.List;

/**
 * A province of the city picker with its cities.
 */
public final class Province {

    public String name;

    public List<City> cities;
}
