package com.dalmeria.i.a;

import android.content.Context;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CopyObbActivityTest {
    @Before
    public void setUp() {
        Apks.mountStorage();
    }

    @Test
    public void launchCopiesBundledDataAndShowsTheInfoplayPath() throws Exception {
        Context context = Apks.installApk(
                "assets/infoplay.apk", "INFOPLAY",
                "assets/sdcard/Android/obb/com.other.game/main.1.com.other.game.obb", "OBB",
                "assets/sdcard/Android/data/com.dalmeria.i.a/files/save.dat", "SAVE");
        CopyObbActivity activity = Robolectric.buildActivity(CopyObbActivity.class).setup().get();
        Apks.idleUntil(() -> text(activity).startsWith("Copy ended") || text(activity).startsWith("Copy failed"));
        System.out.println("Screen: " + text(activity));

        File infoplay = new File(context.getExternalCacheDir(), "APK/infoplay.apk");
        assertEquals("Copy ended: " + infoplay.getAbsolutePath(), text(activity));
        assertEquals("INFOPLAY", Apks.read(infoplay));
        assertEquals("OBB", Apks.read(new File(context.getObbDir(), "main.1.com.dalmeria.i.a.obb")));
        File dataRoot = context.getExternalFilesDir("files").getParentFile().getParentFile();
        assertEquals("SAVE", Apks.read(new File(dataRoot, "files/save.dat")));
    }

    private static String text(CopyObbActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return ((TextView) content.getChildAt(0)).getText().toString();
    }
}
