package com.welbefen.kit.utils;

import android.content.Context;

import unnamed.ConfigResourceUtil;

/**
 * Reads the app's configuration resources (bool resources by name).
 */
public class ResourceUtil {

    /** The bool resource of that name; false when it is missing. */
    public static boolean getConfBoolean(Context context, String name) {
        return ConfigResourceUtil.getBoolean(context, name, false);
    }
}
