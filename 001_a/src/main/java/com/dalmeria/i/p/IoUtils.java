/*
 * Stream copy with a listener that sees the bytes copied so far and may stop the copy.
 */
package com.dalmeria.i.p;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtils {
    private static final int BUFFER_SIZE = 16 * 1024;

    /**
     * Copies buffer by buffer and calls the listener after each write with the bytes copied so
     * far and the total (the stream's available() at the start). Returns false as soon as the
     * listener returns false, true when the input ended.
     */
    public static boolean copyStream(InputStream is, OutputStream os, CopyListener listener) throws IOException {
        long current = 0;
        long total = is.available();
        byte[] buffer = new byte[BUFFER_SIZE];
        int count;
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
            current += count;
            if (listener != null && !listener.onBytesCopied(current, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    public interface CopyListener {
        boolean onBytesCopied(long current, long total);
    }
}
