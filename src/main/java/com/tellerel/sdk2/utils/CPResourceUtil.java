package com.tellerel.sdk2.utils;

import android.content.Context;

import com.tellerel.sdk2.init.KyzhLib;

/**
 * Finds the SDK's resources by name in the app's package, so they resolve inside any game that
 * merges them.
 */
public class CPResourceUtil {

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    private static int getIdentifier(String name, String type) {
        Context context = KyzhLib.getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
