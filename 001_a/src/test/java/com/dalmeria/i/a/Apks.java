package com.dalmeria.i.a;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Makes the app's own APK, mounts external storage, and waits for the copy's messages. */
final class Apks {
    /**
     * Mounts external storage, as on a device, with the obb folder that getObbDir() needs. That
     * folder stays the same for the whole JVM, so the obbs an earlier test copied are deleted.
     */
    static void mountStorage() {
        ShadowEnvironment.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("Android/obb");
        for (File obb : RuntimeEnvironment.getApplication().getObbDir().listFiles()) {
            obb.delete();
        }
    }

    /** Writes a zip of entry names and contents and makes it this app's APK. */
    static Context installApk(String... namesAndContents) throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("app", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        }
        context.getApplicationInfo().sourceDir = apk.getPath();
        return context;
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Delivers the worker's messages on the main looper until done, or fails after ten seconds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("the copy did not end", done.getAsBoolean());
    }
}
