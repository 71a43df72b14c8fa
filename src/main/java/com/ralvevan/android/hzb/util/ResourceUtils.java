package com.ralvevan.android.hzb.util;

import android.content.Context;

public class ResourceUtils {

    /**
     * Id of the app resource with this name and type (e.g. "raw"); 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String defType) {
        return context.getResources().getIdentifier(name, defType, context.getPackageName());
    }
}
