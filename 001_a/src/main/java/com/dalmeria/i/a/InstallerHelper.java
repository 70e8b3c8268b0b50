/*
 * Sizes of the data bundled in the APK, as the copy code reads them.
 */
package com.dalmeria.i.a;

import android.content.Context;

public class InstallerHelper {
    /** The bundled data's total in bytes, which I holds as a string. */
    public static long getTotalSize(Context context) {
        return Long.parseLong(I.getITotalSize());
    }
}
