package com.ralvevan.android.hzb.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.ralvevan.android.hzb.Hzb;

/**
 * The app's version, read from the package manager.
 */
public class AppInfo {

    private static PackageInfo getPackageInfo() {
        try {
            return Hzb.getContext().getPackageManager().getPackageInfo(Hzb.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 0 when the package is not found.
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Null when the package is not found or names no version.
     */
    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }
}
