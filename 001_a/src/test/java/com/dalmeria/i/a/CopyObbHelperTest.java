/*
 * Checks the outcomes of CopyObbHelper's runs through the callbacks it sends, in order, to a
 * recording listener. A run sends a start with the total from I, then either an end with the
 * infoplay path, empty when nothing was written or the run was stopped, or a fail. copy starts a
 * run and waits for two new entries, so each test sees whole runs. The helper is one shared
 * instance, so setUp registers the listener and tearDown stops any run left going. The last test
 * calls the static lookups directly on small APKs.
 */
package com.dalmeria.i.a;

import android.content.Context;

import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CopyObbHelperTest {
    /** Records the callbacks, in order, as text. */
    private final List<String> calls = new ArrayList<>();
    /**
     * When set, the listener stops the copy from inside onCopyStart, so the stop arrives after the
     * run has begun.
     */
    private boolean stopOnStart;
    private final CopyObbHelper.onCopyProgressListener listener = new CopyObbHelper.onCopyProgressListener() {
        @Override
        public void onCopyStart(long totalSize) {
            calls.add("start " + totalSize);
            if (stopOnStart) {
                CopyObbHelper.getInstance().stopCopy();
            }
        }

        // Progress is not recorded, so each run adds exactly two entries, which copy relies on.
        @Override
        public void onCopyProgress(long currentSize, long totalSize) {
        }

        @Override
        public void onCopyEnd(String iInfoPath) {
            calls.add("end " + iInfoPath);
        }

        @Override
        public void onCopyFail() {
            calls.add("fail");
        }
    };

    @Before
    public void setUp() {
        Apks.mountStorage();
        CopyObbHelper.getInstance().setOnCopyProgressListener(listener);
    }

    @After
    public void tearDown() {
        CopyObbHelper.getInstance().stopCopy();
    }

    private void copy(Context context, boolean isOrgGameInstaller) throws InterruptedException {
        // The count is taken before starting, and the wait ends once at least two entries (a start
        // and an end or fail) have been added after it.
        int before = calls.size();
        CopyObbHelper.getInstance().startCopy(context, isOrgGameInstaller);
        Apks.idleUntil(() -> calls.size() > before + 1);
    }

    @Test
    public void aFinishedRunCanBeStartedAgain() throws Exception {
        Context context = Apks.installApk("assets/infoplay.apk", "INFOPLAY");
        File infoplay = new File(context.getExternalCacheDir(), "APK/infoplay.apk");
        copy(context, false);
        // Deleting the file between runs means the content check below passes only if the second
        // run wrote it again.
        infoplay.delete();

        copy(context, false);

        // The start entry carries I's total string, the same value InstallerHelper parses into a
        // long.
        String start = "start " + I.getITotalSize(), end = "end " + infoplay.getAbsolutePath();
        assertEquals(Arrays.asList(start, end, start, end), calls);
        assertEquals("INFOPLAY", Apks.read(infoplay));
    }

    @Test
    public void stopDuringARunEndsWithAnEmptyPath() throws Exception {
        Context context = Apks.installApk(
                "assets/infoplay.apk", "INFOPLAY",
                "assets/sdcard/Android/obb/com.other.game/main.1.com.other.game.obb", "OBB");
        stopOnStart = true;

        copy(context, false);

        // A stop during the run still ends with onCopyEnd rather than onCopyFail, with an empty
        // path, and the renamed obb must not have been written.
        assertEquals(Arrays.asList("start " + I.getITotalSize(), "end "), calls);
        assertFalse(new File(context.getObbDir(), "main.1.com.dalmeria.i.a.obb").exists());
    }

    @Test
    public void ioErrorDuringTheRunEndsWithFail() throws Exception {
        Context context = Apks.installApk("assets/infoplay.apk", "INFOPLAY");
        File blocked = new File(context.getExternalCacheDir(), "APK/infoplay.apk");
        // A directory with a child sits where infoplay.apk should be written, so the write fails
        // and the run reports fail after its start.
        new File(blocked, "in-the-way").mkdirs();

        copy(context, false);

        assertEquals(Arrays.asList("start " + I.getITotalSize(), "fail"), calls);
    }

    @Test
    public void apkWithoutBundledDataEndsWithAnEmptyPathAndWritesNothing() throws Exception {
        // The APK holds no assets at all, only a dex entry.
        Context context = Apks.installApk("classes.dex", "DEX");

        copy(context, false);

        assertEquals(Arrays.asList("start " + I.getITotalSize(), "end "), calls);
        // With nothing to copy, no APK folder is made in the cache and the obb folder stays empty.
        assertFalse(new File(context.getExternalCacheDir(), "APK").exists());
        assertEquals(0, context.getObbDir().list().length);
    }

    @Test
    public void bundledEntriesAreFound() throws Exception {
        // checkAndroid11File answers, in order, whether the APK bundles anything under
        // assets/sdcard/Android/obb and under assets/sdcard/Android/data; an unrelated asset
        // beside them does not count.
        assertArrayEquals(new boolean[]{true, false}, CopyObbHelper.checkAndroid11File(
                Apks.installApk("assets/sdcard/Android/obb/p/main.obb", "O")));
        assertArrayEquals(new boolean[]{false, true}, CopyObbHelper.checkAndroid11File(
                Apks.installApk("assets/sdcard/Android/data/p/files/a", "D", "assets/other", "X")));
        assertArrayEquals(new boolean[]{false, false}, CopyObbHelper.checkAndroid11File(
                Apks.installApk("assets/other", "X")));

        // getOBBFiles keys entries under assets/sdcard by bare file name. The two x.obb entries
        // collapse to one, with the later b/x.obb kept, y.bin at the sdcard root stays, and
        // assets/z.bin outside sdcard is left out, giving 2.
        Map<String, FileHeader> files = CopyObbHelper.getOBBFiles(Apks.installApk(
                "assets/sdcard/a/x.obb", "A", "assets/sdcard/b/x.obb", "B", "assets/sdcard/y.bin", "Y", "assets/z.bin", "Z"));
        assertEquals(2, files.size());
        assertEquals("assets/sdcard/b/x.obb", files.get("x.obb").getFileName());
        assertEquals("assets/sdcard/y.bin", files.get("y.bin").getFileName());
    }
}
