package com.ralvevan.android.hzb.util;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.entity.City;
import com.ralvevan.android.hzb.entity.Province;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The provinces and their cities for the city picker, read once from the app's
 * assets/provinces.json: [{"name": .., "cities": [{"area": .., "name": ..}]}].
 */
public class ProvinceData {

    private static final String DATA_FILE = "provinces.json";

    private static ProvinceData instance;

    private final List<Province> provinces;

    private ProvinceData(List<Province> provinces) {
        this.provinces = provinces;
    }

    public static synchronized ProvinceData getInstance() {
        if (instance == null) {
            instance = new ProvinceData(load());
        }
        return instance;
    }

    public List<Province> getProvinces() {
        return provinces;
    }

    private static List<Province> load() {
        try {
            InputStream in = Hzb.getContext().getAssets().open(DATA_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }

            JSONArray array = new JSONArray(out.toString("UTF-8"));
            List<Province> provinces = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                Province province = new Province();
                province.name = json.getString("name");
                province.cities = new ArrayList<>();
                JSONArray cities = json.getJSONArray("cities");
                for (int j = 0; j < cities.length(); j++) {
                    JSONObject city = cities.getJSONObject(j);
                    province.cities.add(new City(city.optString("area"), city.getString("name")));
                }
                provinces.add(province);
            }
            return provinces;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read " + DATA_FILE, e);
        }
    }
}
