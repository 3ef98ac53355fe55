package com.jallatec.hmi.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.jallatec.hmi.BuildConfig;

/**
 * Display and package helpers shared by the config loader, the QR code and the toasts.
 */
public class AppUtil {

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * Rounds to the nearest pixel, so 112dp at density 1.5 gives 168px.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    /**
     * The package under which the music client registers with the media center.
     */
    public static String getPackageName() {
        return BuildConfig.APPLICATION_ID;
    }
}
