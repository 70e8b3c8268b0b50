/*
 * Static values for the copy code: the target package name used for the Android/obb and
 * Android/data folders, and fixed size strings.
 */
package com.dalmeria.i.a;

public class I {
    public static String APK_PACKAGE_NAME = "";

    public static final String getITotalSize() {
        return "354366788";
    }

    public static final String getHanHuaInfo() {
        return "";
    }

    public static final String getIApkSize() {
        return "54581731";
    }
}
