/*
 * The Android/obb/<pkg> and Android/data/<pkg> folders of primary storage as DocumentFiles, reached
 * through the trees primary:Android/obb and primary:Android/data of the external storage
 * documents provider, and opening a document for writing.
 */
package com.dalmeria.i.p;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;

import java.io.FileNotFoundException;

public class DocumentFileUtils {
    private static final String EXTERNAL_STORAGE_AUTHORITY = "com.android.externalstorage.documents";

    public static DocumentFile getAndroidObb(Context context, String pkg) {
        return getPackageFolder(context, "primary:Android/obb", pkg);
    }

    public static DocumentFile getAndroidData(Context context, String pkg) {
        return getPackageFolder(context, "primary:Android/data", pkg);
    }

    /** Opens the document for writing, truncating what was there. */
    public static ParcelFileDescriptor openFileDescriptor(Context context, DocumentFile documentFile) throws FileNotFoundException {
        return context.getContentResolver().openFileDescriptor(documentFile.getUri(), "wt");
    }

    /** The package's folder in the tree, created when it is missing. */
    private static DocumentFile getPackageFolder(Context context, String treeDocumentId, String pkg) {
        Uri treeUri = DocumentsContract.buildTreeDocumentUri(EXTERNAL_STORAGE_AUTHORITY, treeDocumentId);
        DocumentFile root = DocumentFile.fromTreeUri(context, treeUri);
        DocumentFile folder = root.findFile(pkg);
        return folder != null ? folder : root.createDirectory(pkg);
    }
}
