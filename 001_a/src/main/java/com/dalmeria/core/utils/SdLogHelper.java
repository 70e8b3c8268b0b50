/*
 * Appends one line (time, tag, message) a call to a log file on external storage. A failure to
 * write the log never reaches the caller.
 */
package com.dalmeria.core.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SdLogHelper {
    private static volatile SdLogHelper sInstance;

    public static SdLogHelper getInstance() {
        if (sInstance == null) {
            synchronized (SdLogHelper.class) {
                if (sInstance == null) {
                    sInstance = new SdLogHelper();
                }
            }
        }
        return sInstance;
    }

    public synchronized void writeLog(String tag, String msg) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (Writer writer = new FileWriter(new File(Environment.getExternalStorageDirectory(), "sdlog.txt"), true)) {
            writer.write(time + " " + tag + " " + msg + "\n");
        } catch (Exception e) {
            // The log is best effort.
        }
    }
}
