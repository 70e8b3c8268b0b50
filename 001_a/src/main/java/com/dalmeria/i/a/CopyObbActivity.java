/*
 * The app's launcher: copies the data bundled in the APK onto device storage with CopyObbHelper
 * and shows the copy's start, progress, end and failure in a TextView. The launch intent's extras
 * are isOrgGameInstaller and APK_PACKAGE_NAME, the package whose folders the Android 11 copy fills.
 */
package com.dalmeria.i.a;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CopyObbActivity extends Activity implements CopyObbHelper.onCopyProgressListener {
    private TextView mStatusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStatusView = new TextView(this);
        setContentView(mStatusView);
        if (getIntent().hasExtra("APK_PACKAGE_NAME")) {
            I.APK_PACKAGE_NAME = getIntent().getStringExtra("APK_PACKAGE_NAME");
        }
        CopyObbHelper.getInstance().setOnCopyProgressListener(this)
                .startCopy(this, getIntent().getBooleanExtra("isOrgGameInstaller", false));
    }

    @Override
    protected void onDestroy() {
        CopyObbHelper.getInstance().stopCopy();
        super.onDestroy();
    }

    @Override
    public void onCopyStart(long totalSize) {
        mStatusView.setText("Copy started: " + totalSize + " bytes in all");
    }

    @Override
    public void onCopyProgress(long currentSize, long totalSize) {
        mStatusView.setText("Copying: " + currentSize + " of " + totalSize + " bytes");
    }

    @Override
    public void onCopyEnd(String iInfoPath) {
        mStatusView.setText(iInfoPath.isEmpty() ? "Copy ended: no infoplay file was written" : "Copy ended: " + iInfoPath);
    }

    @Override
    public void onCopyFail() {
        mStatusView.setText("Copy failed");
    }
}
