package com.dalmeria.i.a;

import android.content.Context;
import android.content.pm.ProviderInfo;
import android.os.Environment;

import com.android.externalstorage.ExternalStorageProvider;

import net.lingala.zip4j.model.FileHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
    private boolean stopOnStart;
    private final CopyObbHelper.onCopyProgressListener listener = new CopyObbHelper.onCopyProgressListener() {
        @Override
        public void onCopyStart(long totalSize) {
            calls.add("start " + totalSize);
            if (stopOnStart) {
                CopyObbHelper.getInstance().stopCopy();
            }
        }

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
        CopyObbHelper.getInstance().startCopy(context, isOrgGameInstaller);
        Apks.idleUntil(() -> calls.size() > 1);
    }

    @Test
    public void android11CopyWritesThroughTheDocumentsProvider() throws Exception {
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        I.APK_PACKAGE_NAME = "com.other.game";
        File storage = Environment.getExternalStorageDirectory();
        File obbDir = new File(storage, "Android/obb/com.other.game");
        obbDir.mkdirs();
        new File(storage, "Android/data").mkdirs();
        Files.write(new File(obbDir, "main.1.com.other.game.obb").toPath(), "AN OLDER, LONGER OBB".getBytes(StandardCharsets.UTF_8));
        Context context = Apks.installApk(
                "assets/sdcard/readme.txt", "README",
                "assets/sdcard/Android/obb/com.other.game/main.1.com.other.game.obb", "MAIN",
                "assets/sdcard/Android/obb/com.other.game/patch.1.com.other.game.obb", "PATCH",
                "assets/sdcard/Android/data/com.other.game/files/a/b.bin", "B",
                "assets/sdcard/Android/data/com.other.game/files/a/c.bin", "C");

        copy(context, true);

        assertEquals(Arrays.asList("start " + I.getITotalSize(), "end "), calls);
        assertEquals("README", Apks.read(new File(storage, "readme.txt")));
        assertEquals("MAIN", Apks.read(new File(obbDir, "main.1.com.other.game.obb")));
        assertEquals("PATCH", Apks.read(new File(obbDir, "patch.1.com.other.game.obb")));
        assertEquals("B", Apks.read(new File(storage, "Android/data/com.other.game/files/a/b.bin")));
        assertEquals("C", Apks.read(new File(storage, "Android/data/com.other.game/files/a/c.bin")));
    }

    @Test
    public void stopDuringARunEndsWithAnEmptyPath() throws Exception {
        Context context = Apks.installApk(
                "assets/infoplay.apk", "INFOPLAY",
                "assets/sdcard/Android/obb/com.other.game/main.1.com.other.game.obb", "OBB");
        stopOnStart = true;

        copy(context, false);

        assertEquals(Arrays.asList("start " + I.getITotalSize(), "end "), calls);
        assertFalse(new File(context.getObbDir(), "main.1.com.dalmeria.i.a.obb").exists());
    }

    @Test
    public void ioErrorDuringTheRunEndsWithFail() throws Exception {
        Context context = Apks.installApk("assets/infoplay.apk", "INFOPLAY");
        File blocked = new File(context.getExternalCacheDir(), "APK/infoplay.apk");
        new File(blocked, "in-the-way").mkdirs();

        copy(context, false);

        assertEquals(Arrays.asList("start " + I.getITotalSize(), "fail"), calls);
    }

    @Test
    public void apkWithoutBundledDataEndsWithAnEmptyPathAndWritesNothing() throws Exception {
        Context context = Apks.installApk("classes.dex", "DEX");

        copy(context, false);

        assertEquals(Arrays.asList("start " + I.getITotalSize(), "end "), calls);
        assertFalse(new File(context.getExternalCacheDir(), "APK").exists());
        assertEquals(0, context.getObbDir().list().length);
    }

    @Test
    public void bundledEntriesAreFound() throws Exception {
        assertArrayEquals(new boolean[]{true, false}, CopyObbHelper.checkAndroid11File(
                Apks.installApk("assets/sdcard/Android/obb/p/main.obb", "O")));
        assertArrayEquals(new boolean[]{false, true}, CopyObbHelper.checkAndroid11File(
                Apks.installApk("assets/sdcard/Android/data/p/files/a", "D", "assets/other", "X")));
        assertArrayEquals(new boolean[]{false, false}, CopyObbHelper.checkAndroid11File(
                Apks.installApk("assets/other", "X")));

        Map<String, FileHeader> files = CopyObbHelper.getOBBFiles(Apks.installApk(
                "assets/sdcard/a/x.obb", "A", "assets/sdcard/b/x.obb", "B", "assets/sdcard/y.bin", "Y", "assets/z.bin", "Z"));
        assertEquals(2, files.size());
        assertEquals("assets/sdcard/b/x.obb", files.get("x.obb").getFileName());
        assertEquals("assets/sdcard/y.bin", files.get("y.bin").getFileName());
    }
}
