/*
 * Drives CopyObbActivity end to end under Robolectric. Each test writes a zip as the app's APK,
 * launches the Activity with an intent and waits until its TextView reads as ended or failed. It
 * then checks the screen text and the files the copy left on mounted external storage. The first
 * test covers a launch with no extras, which fills this app's own obb and data folders. The second
 * registers the external storage documents provider and passes the extras, so the copy goes into
 * another package's folders. The controller field carries the launched Activity from launch to
 * tearDown.
 */
package com.dalmeria.i.a;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.os.Environment;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CopyObbActivityTest {
    private ActivityController<CopyObbActivity> controller;

    @Before
    public void setUp() {
        Apks.mountStorage();
    }

    /** Ends the Activity as the system would, so its onDestroy stops the copy. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void launchCopiesBundledDataAndShowsTheInfoplayPath() throws Exception {
        // There is one infoplay APK and one file each under the bundled obb and data trees, and
        // the obb is bundled under another package's name, com.other.game.
        Context context = Apks.installApk(
                "assets/infoplay.apk", "INFOPLAY",
                "assets/sdcard/Android/obb/com.other.game/main.1.com.other.game.obb", "OBB",
                "assets/sdcard/Android/data/com.dalmeria.i.a/files/save.dat", "SAVE");

        String screen = launch(new Intent(context, CopyObbActivity.class));

        File infoplay = new File(context.getExternalCacheDir(), "APK/infoplay.apk");
        assertEquals("Copy ended: " + infoplay.getAbsolutePath(), screen);
        assertEquals("INFOPLAY", Apks.read(infoplay));
        // Without the extras, the obb lands in this app's own obb folder and its name takes this
        // app's package: main.1.com.other.game.obb becomes main.1.com.dalmeria.i.a.obb.
        assertEquals("OBB", Apks.read(new File(context.getObbDir(), "main.1.com.dalmeria.i.a.obb")));
        // On Android, getExternalFilesDir("files") is Android/data/<pkg>/files/files, so two
        // parents up is the package's data folder, where files/save.dat is expected.
        File dataRoot = context.getExternalFilesDir("files").getParentFile().getParentFile();
        assertEquals("SAVE", Apks.read(new File(dataRoot, "files/save.dat")));
    }

    @Test
    public void android11LaunchWritesThroughTheDocumentsProviderIntoTheNamedPackage() throws Exception {
        // Registers the external storage documents provider under its authority, with
        // MANAGE_DOCUMENTS for read and write, so the tree Uris that DocumentFileUtils builds
        // resolve against the mounted storage.
        ProviderInfo info = new ProviderInfo();
        info.authority = ExternalStorageProvider.AUTHORITY;
        info.exported = true;
        info.grantUriPermissions = true;
        info.readPermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        info.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(ExternalStorageProvider.class).create(info);
        File storage = Environment.getExternalStorageDirectory();
        // The package's obb folder and Android/data are made first, so the primary:Android/obb and
        // primary:Android/data tree documents exist and findFile can return com.other.game in the
        // obb tree.
        File obbDir = new File(storage, "Android/obb/com.other.game");
        obbDir.mkdirs();
        new File(storage, "Android/data").mkdirs();
        // An older, longer obb sits where MAIN will be written. The check below reads exactly
        // MAIN, which holds only if the document is truncated: writing 4 bytes over these 20 in
        // place would leave MAINLDER, LONGER OBB.
        Files.write(new File(obbDir, "main.1.com.other.game.obb").toPath(), "AN OLDER, LONGER OBB".getBytes(StandardCharsets.UTF_8));
        // readme.txt sits directly under assets/sdcard, outside Android/obb and Android/data, and
        // the two data files are nested under files/a.
        Context context = Apks.installApk(
                "assets/infoplay.apk", "INFOPLAY",
                "assets/sdcard/readme.txt", "README",
                "assets/sdcard/Android/obb/com.other.game/main.1.com.other.game.obb", "MAIN",
                "assets/sdcard/Android/obb/com.other.game/patch.1.com.other.game.obb", "PATCH",
                "assets/sdcard/Android/data/com.other.game/files/a/b.bin", "B",
                "assets/sdcard/Android/data/com.other.game/files/a/c.bin", "C");

        // isOrgGameInstaller set together with APK_PACKAGE_NAME sends the copy into
        // com.other.game's folders instead of this app's.
        String screen = launch(new Intent(context, CopyObbActivity.class)
                .putExtra("isOrgGameInstaller", true)
                .putExtra("APK_PACKAGE_NAME", "com.other.game"));

        assertEquals("Copy ended: " + new File(context.getExternalCacheDir(), "APK/infoplay.apk").getAbsolutePath(), screen);
        // The loose file lands at the storage root, mirroring its place under assets/sdcard, and
        // here the obbs keep their bundled names.
        assertEquals("README", Apks.read(new File(storage, "readme.txt")));
        assertEquals("MAIN", Apks.read(new File(obbDir, "main.1.com.other.game.obb")));
        assertEquals("PATCH", Apks.read(new File(obbDir, "patch.1.com.other.game.obb")));
        assertEquals("B", Apks.read(new File(storage, "Android/data/com.other.game/files/a/b.bin")));
        assertEquals("C", Apks.read(new File(storage, "Android/data/com.other.game/files/a/c.bin")));
    }

    /** Launches the Activity with the intent, waits for the copy to end, and returns the screen's text. */
    private String launch(Intent intent) throws InterruptedException {
        // setup() takes the Activity through create, start and resume, so onCreate has already
        // started the copy when it returns.
        controller = Robolectric.buildActivity(CopyObbActivity.class, intent).setup();
        // Either outcome ends the wait, so a failed copy reaches the assertions with its screen
        // text instead of timing out.
        Apks.idleUntil(() -> text(controller.get()).startsWith("Copy ended") || text(controller.get()).startsWith("Copy failed"));
        System.out.println("Screen: " + text(controller.get()));
        return text(controller.get());
    }

    private static String text(CopyObbActivity activity) {
        // The TextView is the content view's only child, as onCreate passes it to setContentView.
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
