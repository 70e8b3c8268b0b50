/*
 * Extracts files bundled in the installed APK under assets/infoplay and assets/sdcard/ onto device
 * storage on a background thread, and reports progress to a listener on the main thread. startCopy
 * reads the APK's zip entries once and writes the infoplay entry to an APK folder in the cache
 * directory. It then writes each sdcard entry either through DocumentFile handles
 * (isOrgGameInstaller on Android 11 and later) or as a plain file under external storage or this
 * app's own obb and data folders. mCurrentSize and mTotalSize are shared between the worker and
 * the Handler, and mIsRunning gates every loop so stopCopy cancels between buffer writes.
 */
package com.dalmeria.i.a;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.dalmeria.core.utils.Logger;
import com.dalmeria.core.utils.SdLogHelper;
import com.dalmeria.i.p.DocumentFile;
import com.dalmeria.i.p.DocumentFileUtils;
import com.dalmeria.i.p.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class CopyObbHelper {
    /**
     * Message codes posted from the copy thread to mMainHandler; each one maps to a single
     * listener callback.
     */
    private static final int WHAT_ID_COPY_PROGRESS = 100;
    private static final int WHAT_ID_COPY_END = 101;

    private static final int WHAT_ID_COPY_FAIL = 102;
    /**
     * Bytes written so far across all entries in the current run; startCopy resets it to 0, and
     * the main-thread handler reads it whenever a progress message arrives.
     */
    private volatile long mCurrentSize = 0L;
    /**
     * Taken from InstallerHelper.getTotalSize at start and only reported; it is never compared
     * with mCurrentSize, so the copy ends when the entries run out, whatever this value is.
     */
    private volatile long mTotalSize = 0L;
    private onCopyProgressListener mOnCopyProgressListener;
    /**
     * Blocks a second concurrent run and also acts as the cancel flag: every read loop checks it
     * before and after each read, so clearing it stops at the next buffer boundary and leaves a
     * partly written file.
     */
    private volatile boolean mIsRunning = false;

    /**
     * Runs the callbacks on the main looper. Progress messages carry no payload, so the handler
     * reads the current fields at delivery time, and several queued messages may report the same
     * or a later value.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == WHAT_ID_COPY_PROGRESS) {
                if (mOnCopyProgressListener != null) {
                    mOnCopyProgressListener.onCopyProgress(mCurrentSize, mTotalSize);
                }
            } else if (msg.what == WHAT_ID_COPY_END) {
                if (mOnCopyProgressListener != null) {
                    // A null or non-String obj falls back to empty, which is also what a cancelled
                    // run sends.
                    String iInfoPath = "";
                    if (msg.obj != null && msg.obj instanceof String) {
                        iInfoPath = (String) msg.obj;
                    }

                    mOnCopyProgressListener.onCopyEnd(iInfoPath);
                }
            } else if (msg.what == WHAT_ID_COPY_FAIL) {
                if (mOnCopyProgressListener != null) {
                    mOnCopyProgressListener.onCopyFail();
                }
            }
        }
    };

    /**
     * Lazy singleton with double-checked locking; sInstance is volatile so other threads see a
     * fully constructed object.
     */
    public static CopyObbHelper getInstance() {
        if (sInstance == null) {
            synchronized (CopyObbHelper.class) {
                if (sInstance == null) {
                    sInstance = new CopyObbHelper();
                }
            }
        }
        return sInstance;
    }

    private static volatile CopyObbHelper sInstance;

    /**
     * Returns this so the call can chain into startCopy; a listener swapped during a run receives
     * the next message the handler delivers.
     */
    public CopyObbHelper setOnCopyProgressListener(onCopyProgressListener listener) {
        mOnCopyProgressListener = listener;
        return this;
    }

    /**
     * Only clears the flag; the worker notices it at its next check and still posts
     * WHAT_ID_COPY_END with an empty path, not a failure.
     */
    public void stopCopy() {
        mIsRunning = false;
    }

    /**
     * 检测assets文件夹是否存在
     *
     * @return 0:android/obb 1:android/data
     */
    public static boolean[] checkAndroid11File(Context context) {
        // Scans every entry name of the installed APK; a flag turns true on the first matching
        // prefix and stays true, and any error while reading the headers is swallowed, keeping the
        // flags found before it.
        boolean obb = false;
        boolean data = false;
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        try {
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            for (FileHeader fileHeader : fileHeaders) {
                String fileName = fileHeader.getFileName();
                if (fileName.startsWith("assets/sdcard/Android/obb")) {
                    obb = true;
                } else if (fileName.startsWith("assets/sdcard/Android/data")) {
                    data = true;
                }
            }
        } catch (Exception e) {
        }

        return new boolean[]{obb, data};
    }

    /**
     * Maps the bare file name of each assets/sdcard/ entry to its header, so same-named files in
     * different folders overwrite each other and the last in zip order wins; e.g. a/x.obb and
     * b/x.obb leave only b's header under x.obb. Directory entries land under their last path
     * segment. ZipException reaches the caller.
     */
    public static Map<String, FileHeader> getOBBFiles(Context context) throws ZipException {
        HashMap<String, FileHeader> obbMaps = new HashMap<>();
        ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
        List<FileHeader> fileHeaders = zipFile.getFileHeaders();
        for (FileHeader fileHeader : fileHeaders) {
            String fileName = fileHeader.getFileName();
            if (fileName.startsWith("assets/sdcard/")) {
                File file = new File(fileName);
                obbMaps.put(file.getName(), fileHeader);
            }
        }
        return obbMaps;
    }

    /**
     * Starts one background run, and a call while mIsRunning is set returns with no effect.
     * isOrgGameInstaller selects the DocumentFile path on Android 11+; otherwise obb and data
     * entries are redirected into this app's own directories.
     */
    public void startCopy(final Context context, final boolean isOrgGameInstaller) {
        if (mIsRunning) {
            return;
        }

        // The flag is set on the caller's thread before the worker starts, so an immediate second
        // call is rejected.
        mIsRunning = true;
        mCurrentSize = 0;
        // onCopyStart fires synchronously on the calling thread, before any message from the
        // worker.
        mTotalSize = InstallerHelper.getTotalSize(context);
        if (mOnCopyProgressListener != null) {
            mOnCopyProgressListener.onCopyStart(mTotalSize);
        }

        new Thread() {
            @Override
            public void run() {
                // Background priority keeps the copy from competing with the UI thread.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                context.getAssets();
                try {
                    // One 16 KiB buffer serves both the infoplay copy and the plain-file copy
                    // loop.
                    byte[] buffer = new byte[1024 * 16];
                    FileHeader infoPlayFileHeader = null;
                    List<FileHeader> obbFileHeaders = new ArrayList<>();
                    ZipFile zipFile = new ZipFile(context.getApplicationInfo().sourceDir);
                    // Errors while reading headers are only printed; the run goes on with whatever
                    // entries were collected, possibly none, and then ends normally.
                    try {
                        List<FileHeader> fileHeaders = zipFile.getFileHeaders();
                        for (FileHeader fileHeader : fileHeaders) {
                            String fileName = fileHeader.getFileName();

                            Logger.i("ZipFile","fileName:",fileName);

                            // Only the last matching infoplay entry is kept, and names ending in
                            // idsig are skipped.
                            if (fileName.startsWith("assets/infoplay") && !fileName.endsWith("idsig")) {
                                infoPlayFileHeader = fileHeader;
                            } else if (fileName.startsWith("assets/sdcard/")) {
                                obbFileHeaders.add(fileHeader);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Logger.d("CopyObbHelper","copy infoplay "+infoPlayFileHeader);
                    String iInfoPath = "";
                    if (infoPlayFileHeader != null) {
                        SdLogHelper.getInstance().writeLog("CopyObbHelper","copy infoplay");
                        String iInfoFileName = "infoplay.apk";
                        String cacheDirPath = getDiskCacheDir(context);
                        File iInfoFile = new File(cacheDirPath + "/APK", iInfoFileName);
                        // RandomAccessFile in rw mode does not truncate, so the old file is
                        // deleted first; otherwise a shorter new copy would keep stale trailing
                        // bytes.
                        if (iInfoFile.exists()) {
                            iInfoFile.delete();
                        }
                        iInfoFile.getParentFile().mkdirs();
                        iInfoPath = iInfoFile.getAbsolutePath();
                        InputStream inputStream = zipFile.getInputStream(infoPlayFileHeader);
                        RandomAccessFile outputStream = new RandomAccessFile(iInfoFile, "rw");
                        try {
                            int len = -1;
                            // Each written buffer adds its length to mCurrentSize and posts a progress
                            // message; if a stop lands between read and write, that last buffer is
                            // dropped.
                            while (mIsRunning) {
                                len = inputStream.read(buffer);
                                if (len > -1 && mIsRunning) {
                                    outputStream.write(buffer, 0, len);
                                    mCurrentSize += len;
                                    SdLogHelper.getInstance().writeLog("CopyObbHelper","infoplay read size:"+len);
                                    mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                                } else {
                                    break;
                                }
                            }
                        } finally {
                            inputStream.close();
                            outputStream.close();
                        }
                    }

                    Logger.d("CopyObbHelper","copy obb data");
                    SdLogHelper.getInstance().writeLog("CopyObbHelper","copy obb data");
                    // The sdcard entries are skipped when the run was cancelled during infoplay or
                    // when none were found.
                    if (mIsRunning && !obbFileHeaders.isEmpty()) {
                        String packageName = context.getPackageName();
                        String dataPrefixPath = "Android/data/" + packageName;
                        // Holds directory DocumentFiles keyed by their relative path resolved with
                        // File.getAbsolutePath, so each directory below Android/data is looked up
                        // or created once per run.
                        HashMap<String, DocumentFile> cacheDocuments = new HashMap<>();
                        File inFile = null;
                        // Resolved lazily on the first Android/data entry and reused for the rest
                        // of the run.
                        DocumentFile androidData = null;
                        for (FileHeader fileHeader : obbFileHeaders) {
                            if (!mIsRunning) {
                                break;
                            }
                            inFile = null;

                            String filePath = fileHeader.getFileName();
                            Logger.d("CopyObbHelper","open filePath:"+filePath);
                            SdLogHelper.getInstance().writeLog("CopyObbHelper","open filePath:"+filePath);
                            InputStream inputStream = zipFile.getInputStream(fileHeader);
                            // Strips the assets/sdcard/ prefix, e.g.
                            // assets/sdcard/Android/obb/pkg/main.obb becomes
                            // Android/obb/pkg/main.obb, which is relative to the external storage
                            // root.
                            filePath = fileHeader.getFileName().substring("assets/sdcard/".length());
                            if (isOrgGameInstaller) {
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                    File filePathFile = new File(filePath);
                                    DocumentFile parentDocument = null;
                                    DocumentFile fileDocument = null;
                                    if (filePath.contains("Android/obb/")) {
                                        // For obb entries only the file name counts, so folders
                                        // between Android/obb and the file are ignored, and an
                                        // existing file with that name is reused.
                                        parentDocument = DocumentFileUtils.getAndroidObb(context, I.APK_PACKAGE_NAME);
                                        fileDocument = parentDocument.findFile(filePathFile.getName());
                                    } else if (filePath.contains("Android/data/")) {
                                        if (androidData == null) {
                                            androidData = DocumentFileUtils.getAndroidData(context, I.APK_PACKAGE_NAME);
                                        }

                                        // Assumes the entry lies under
                                        // Android/data/APK_PACKAGE_NAME/; e.g. with package p,
                                        // Android/data/p/files/a.bin gives files/a.bin, whose
                                        // parent, files, is then looked up in the cache.
                                        String pathTemp = "Android/data/" + I.APK_PACKAGE_NAME + "/";

                                        String relativeFilePath = filePath.substring(pathTemp.length());

                                        Logger.d("CopyObbHelper","test filePath: "+relativeFilePath);

                                        File parentFile = new File(relativeFilePath).getParentFile();
                                        DocumentFile docF = null;
                                        ArrayList<File> targetFiles = new ArrayList<>();
                                        if (parentFile != null) {
                                            docF = cacheDocuments.get(parentFile.getAbsolutePath());
                                        }
                                        if (docF == null) {
                                            // Rebuild the directory chain below Android/data, reusing cached documents
                                            while (parentFile != null) {
                                                // Collects ancestors from nearest to top, e.g.
                                                // files/x then files for files/x/a.bin; after the
                                                // reverse they are walked from files down.
                                                targetFiles.add(parentFile);
                                                parentFile = parentFile.getParentFile();
                                            }

                                            // Empty means the entry sits directly in the package's
                                            // data folder, so it is created there.
                                            if (targetFiles.isEmpty()) {
                                                fileDocument = androidData.createFile("*/*", filePathFile.getName());
                                                parentDocument = androidData;
                                            } else {
                                                Collections.reverse(targetFiles);
                                                DocumentFile docTemp = androidData;
                                                for (File target : targetFiles) {
                                                    // Each level comes from the cache, else from the
                                                    // existing children, else is created, and is then
                                                    // cached so sibling entries skip these lookups.
                                                    DocumentFile folderDocument = cacheDocuments.get(target.getAbsolutePath());
                                                    if (folderDocument == null) {
                                                        folderDocument = docTemp.findFile(target.getName());
                                                        if (folderDocument == null) {
                                                            folderDocument = docTemp.createDirectory(target.getName());
                                                        }
                                                        cacheDocuments.put(target.getAbsolutePath(), folderDocument);
                                                    }
                                                    docTemp = folderDocument;
                                                    parentDocument = folderDocument;
                                                }
                                                // If the chain could not be resolved, the entry is
                                                // skipped.
                                                if (parentDocument == null) {
                                                    inputStream.close();
                                                    continue;
                                                }
                                                fileDocument = parentDocument.createFile("*/*", filePathFile.getName());
                                            }
                                        } else {
                                            parentDocument = docF;
                                            // On a cache hit for the parent, the file is created
                                            // directly and the chain walk is skipped.
                                            fileDocument = docF.createFile("*/*", filePathFile.getName());
                                        }
                                    } else {
                                        inFile = new File(Environment.getExternalStorageDirectory(), filePath);
                                    }

                                    // Makes sure a DocumentFile target exists, e.g. an obb file
                                    // that findFile did not return is created in the obb folder.
                                    if (inFile == null && (fileDocument == null || !fileDocument.exists())) {
                                        fileDocument = parentDocument.createFile("*/*", filePathFile.getName());
                                    }

                                    // The listener's current count is added to this offset to give
                                    // the run-wide total; e.g. starting at 5000 with current 2048
                                    // gives 7048.
                                    long currentSizeStart = mCurrentSize;
                                    if (fileDocument != null) {
                                        ParcelFileDescriptor inOutFd = DocumentFileUtils.openFileDescriptor(context, fileDocument);
                                        FileOutputStream outputStream = new FileOutputStream(inOutFd.getFileDescriptor());
                                        try {
                                            IoUtils.copyStream(inputStream, outputStream, new IoUtils.CopyListener() {
                                                @Override
                                                public boolean onBytesCopied(long current, long total) {
                                                    // Reports false once the run is stopped and true
                                                    // otherwise, and posts progress on each callback.
                                                    if (!mIsRunning) {
                                                        return false;
                                                    }
                                                    mCurrentSize = currentSizeStart + current;

                                                    mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                                                    return true;
                                                }
                                            });
                                        } finally {
                                            inOutFd.close();
                                            inputStream.close();
                                            outputStream.close();
                                        }
                                        // The entry is done, so the plain-file write below is not
                                        // needed.
                                        continue;
                                    }
                                } else {
                                    // Before Android 11 the entry is written as a plain file at
                                    // its original external-storage path.
                                    inFile = new File(Environment.getExternalStorageDirectory(), filePath);
                                }
                            } else {
                                // The default target is the original path under external storage;
                                // obb entries and this package's data entries are redirected
                                // below.
                                inFile = new File(Environment.getExternalStorageDirectory(), filePath);
                                if (filePath.contains("Android/obb/")) {
                                    // If the name lacks this package name, the text between the
                                    // second dot and .obb is swapped for packageName, e.g.
                                    // main.1.com.a.b.obb becomes main.1.<packageName>.obb. Names
                                    // with fewer than two dots or no .obb are kept, and replace
                                    // changes every occurrence of that text, not just the one
                                    // found.
                                    String obbName = inFile.getName();
                                    if (!obbName.contains(packageName)) {
                                        int firstIndex = obbName.indexOf(".");
                                        if (firstIndex > -1) {
                                            int secondIndex = obbName.indexOf(".", firstIndex + 1);
                                            if (secondIndex > -1) {
                                                int lastIndex = obbName.lastIndexOf(".obb");
                                                if (lastIndex > -1) {
                                                    String replaceStr = obbName.substring(secondIndex + 1, lastIndex);
                                                    if (!TextUtils.isEmpty(replaceStr)) {
                                                        obbName = obbName.replace(replaceStr, packageName);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The obb goes into this app's own obb directory, whatever
                                    // folder the entry came from.
                                    inFile = new File(context.getObbDir(), obbName);
                                } else if (filePath.contains(dataPrefixPath)) {
                                    // The remainder after Android/data/<this package> is placed
                                    // under the app's external data root, reached as the
                                    // grandparent of getExternalFilesDir("files"), e.g.
                                    // .../Android/data/pkg/files/files gives .../Android/data/pkg.
                                    int index = filePath.indexOf(dataPrefixPath);
                                    if (index > -1) {
                                        String replaceStr = filePath.substring(index + dataPrefixPath.length());
                                        if (!TextUtils.isEmpty(replaceStr)) {
                                            File dataFile = context.getExternalFilesDir("files").getParentFile().getParentFile();

                                            Logger.d("CopyObbHelper","dataFile: "+dataFile.getAbsolutePath());

                                            Logger.d("CopyObbHelper","tempPath: "+replaceStr);
                                            inFile = new File(dataFile, replaceStr);
                                        }
                                    }
                                }
                            }

                            if (inFile != null) {
                                // Deleted first for the same reason as infoplay: rw mode keeps old
                                // bytes past the new length.
                                if (inFile.exists()) {
                                    inFile.delete();
                                }
                                File parentFile = inFile.getParentFile();
                                if (parentFile.exists()) {
                                    // A plain file sitting at the parent's path is replaced by a
                                    // directory so the target can be opened.
                                    if (parentFile.isFile()) {
                                        parentFile.delete();
                                        parentFile.mkdirs();
                                    }
                                } else {
                                    parentFile.mkdirs();
                                }

                                RandomAccessFile outputStream = new RandomAccessFile(inFile, "rw");

                                try {
                                    int len = -1;
                                    while (mIsRunning) {
                                        len = inputStream.read(buffer);
                                        if (len > -1 && mIsRunning) {
                                            outputStream.write(buffer, 0, len);
                                            mCurrentSize += len;

                                            Logger.d("CopyObbHelper","read size:"+len);
                                            Logger.d("CopyObbHelper","mCurrentSize:"+mCurrentSize);

                                            Logger.d("CopyObbHelper","copy obb:"+inFile.getAbsolutePath());
                                            mMainHandler.obtainMessage(WHAT_ID_COPY_PROGRESS).sendToTarget();
                                        } else {
                                            break;
                                        }
                                    }
                                } finally {
                                    inputStream.close();
                                    outputStream.close();
                                }
                            } else {
                                inputStream.close();
                            }
                        }
                    }
                    // A cancelled run still ends through WHAT_ID_COPY_END, and the empty path
                    // tells the listener no infoplay file is ready.
                    if (!mIsRunning) {
                        iInfoPath = "";
                    }
                    // Cleared before the end is posted, so onCopyEnd can start the next run.
                    mIsRunning = false;
                    mMainHandler.obtainMessage(WHAT_ID_COPY_END, iInfoPath).sendToTarget();
                } catch (Exception e) {
                    Log.i("CopyObbHelper", "startCopy", e);
                    e.printStackTrace();
                    if(!TextUtils.isEmpty(e.toString())){
                        Logger.d("CopyObbHelper", "startCopy Exception:"+e.toString());
                        SdLogHelper.getInstance().writeLog("CopyObbHelper", "startCopy Exception:"+e.toString());
                    }
                    mMainHandler.obtainMessage(WHAT_ID_COPY_FAIL).sendToTarget();
                    mIsRunning = false;
                }
            }
        }.start();


    }

    /**
     * Uses the external cache dir when storage is mounted or not removable, and returns an empty
     * string if that dir is missing. The internal cache is used only when external storage is
     * removable and unmounted.
     */
    private static String getDiskCacheDir(Context context) {
        String cachePath;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            final File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null && externalCacheDir.exists()) {
                cachePath = externalCacheDir.getPath();
            } else {
                cachePath = "";
            }
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    /**
     * onCopyStart runs on the caller's thread inside startCopy; the other callbacks run on the
     * main thread through mMainHandler.
     */
    public interface onCopyProgressListener {
        void onCopyStart(long totalSize);

        void onCopyProgress(long currentSize, long totalSize);

        void onCopyEnd(String iInfoPath);

        void onCopyFail();
    }
}
