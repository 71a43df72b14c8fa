/*
 * Stores a few app settings (theme, camera album id, saved version code, last pause timestamp,
 * first-launch flag) in one private SharedPreferences file. The public accessors go through
 * private typed getters and setters, keyed by the constants below. Every setter writes with
 * commit(), which saves on the calling thread and whose success result is dropped. Every getter
 * returns a fixed default when the key was never written.
 */
package com.ralvevan.android.hzb.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.ralvevan.android.hzb.Hzb;

/**
 * Preferences of application
 *
 */
@SuppressLint("CommitPrefEdits")
public class AppPreferences {

    private static final String PREFS_NAME = "hzb.preferences";
    private static final String THEME_KEY = "hzb.theme";
    private static final String CAMERA_ALBUM_KEY = "hzb.camera.album";
    private static final String GUIDANCE_VERSION_KEY = "hzb.guidance.version";
    private static final String LAST_ON_PAUSE_KEY = "hzb.last.on.pause.timestamp";
    private static final String FIRST_LAUNCH_KEY = "isFirstLaunchApp";

    /**
     * Loaded once by the static block when the class is first used, so Hzb.getContext() must
     * already return a non-null context by then.
     */
    private static final SharedPreferences prefs;

    static {
        prefs = Hzb.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void putInt(String key, int value) {
        // Each call uses a new editor, so each value is committed on its own; commit() returns
        // only after the write finishes, unlike apply().
        prefs.edit().putInt(key, value).commit();
    }

    private static int getInt(String key, int defVal) {
        return prefs.getInt(key, defVal);
    }

    private static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    private static long getLong(String key, long defVal) {
        return prefs.getLong(key, defVal);
    }

    private static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }

    private static boolean getBoolean(String key, boolean defVal) {
        return prefs.getBoolean(key, defVal);
    }

    /**
     * Sets current theme
     *
     * @param theme Theme type
     */
    public static void setTheme(int theme) {
        putInt(THEME_KEY, theme);
    }

    /**
     * Gets current theme
     *
     * @return Theme type
     */
    public static int getTheme() {
        // Defaults to 0 when no theme was saved, so theme type 0 is what a fresh install sees.
        return getInt(THEME_KEY, 0);
    }

    /**
     * Saves camera album id
     *
     * @param albumId Updated album id
     */
    public static void setCameraAlbumId(long albumId) {
        putLong(CAMERA_ALBUM_KEY, albumId);
    }

    /**
     * Gets camera album id
     *
     * @return Album id
     */
    public static long getCameraAlbumId() {
        return getLong(CAMERA_ALBUM_KEY, 0);
    }

    /**
     * Saves newest version
     */
    public static void saveVersionCode(int versionCode) {
        putInt(GUIDANCE_VERSION_KEY, versionCode);
    }

    /**
     * Gets newest version
     */
    public static int getSavedVersionCode() {
        // Returns 0 until saveVersionCode is first called, so a positive saved version code always
        // compares greater on a fresh install.
        return getInt(GUIDANCE_VERSION_KEY, 0);
    }

    /**
     * Save last-onPause timestamp
     *
     * @param timestamp timestamp
     */
    public static void saveLastOnPauseTimestamp(long timestamp) {
        putLong(LAST_ON_PAUSE_KEY, timestamp);
    }

    /**
     * Gets last-onPause timestamp
     *
     * @return timestamp
     */
    public static long getLastOnPauseTimestamp() {
        return getLong(LAST_ON_PAUSE_KEY, 0);
    }


    /**
     * is First launch the app ??
     **/
    public static void saveFirstLaunch(boolean flag) {
        putBoolean(FIRST_LAUNCH_KEY, flag);
    }

    /**
     * Defaults to false, so this reads true only after saveFirstLaunch(true) has been called; a
     * fresh install reads false.
     */
    public static boolean getIsFirstLaunch() {
        return getBoolean(FIRST_LAUNCH_KEY, false);
    }


}
