/*
 * Holds app-wide state in static fields that onCreate fills: the application context, a Handler
 * bound to the main looper, a debuggable flag and the package name. Other code reads these fields
 * statically, so a call to getContext or getConfig before onCreate sees null. getConfig loads
 * Config from the bundled asset on its first call and returns that same instance afterwards. A
 * missing or unreadable asset fails with IllegalStateException instead of giving empty settings.
 */
package com.ralvevan.android.hzb;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application. Its context and main-thread handler are set up in onCreate, before any
 * activity, so static initializers that read them run after that. The server setting is read from
 * assets/hzb.properties when it is first asked for.
 */
public class Hzb extends Application {

    private static final String CONFIG_FILE = "hzb.properties";

    private static Context context;
    private static Config config;

    public static Handler mainHandler;
    public static boolean DEBUG;
    public static String PACKAGE_NAME;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // FLAG_DEBUGGABLE is one bit of flags, so masking it and comparing with zero gives true
        // only for debuggable builds.
        DEBUG = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        PACKAGE_NAME = getPackageName();
    }

    public static Context getContext() {
        return context;
    }

    public static Config getConfig() {
        // Only the first call reads the asset; every later call returns the cached instance
        // without reading the file again.
        if (config == null) {
            config = Config.load(context);
        }
        return config;
    }

    /**
     * The server setting shipped in assets/hzb.properties: host and resource host, without scheme.
     */
    public static class Config {

        private final String host;
        private final String resourceHost;

        Config(String host, String resourceHost) {
            this.host = host;
            this.resourceHost = resourceHost;
        }

        static Config load(Context context) {
            Properties properties = new Properties();
            try {
                InputStream in = context.getAssets().open(CONFIG_FILE);
                try {
                    properties.load(in);
                } finally {
                    // Closed in finally so the stream is released even when properties.load
                    // throws.
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + CONFIG_FILE, e);
            }
            // A key missing from the file gives null for that setting, because no default is
            // applied.
            return new Config(properties.getProperty("host"), properties.getProperty("resource_host"));
        }

        public String getHost() {
            return host;
        }

        public String getResourceHost() {
            return resourceHost;
        }
    }
}
