package com.ralvevan.android.hzb.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.ralvevan.android.hzb.Hzb;
import com.ralvevan.android.hzb.R;

/**
 * The application context under the app theme (R.style.AppTheme), for code that inflates or
 * resolves theme attributes without an activity at hand.
 */
public class ThemeUtils {

    public static Context getThemeContext() {
        return new ContextThemeWrapper(Hzb.getContext(), R.style.AppTheme);
    }

    public static LayoutInflater getThemeLayoutInflater() {
        return LayoutInflater.from(getThemeContext());
    }

    /**
     * The resource id a theme attribute points at, or 0 when the theme does not set it.
     */
    public static int resolveAttribute(int attr) {
        return resolveAttribute(getThemeContext(), attr);
    }

    public static int resolveAttribute(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) {
            return 0;
        }
        return value.resourceId;
    }
}
