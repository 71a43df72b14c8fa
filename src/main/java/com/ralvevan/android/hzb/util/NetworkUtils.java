package com.ralvevan.android.hzb.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralvevan.android.hzb.Hzb;

public class NetworkUtils {

    /**
     * True when an active network is connected.
     */
    public static boolean isConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) Hzb.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
