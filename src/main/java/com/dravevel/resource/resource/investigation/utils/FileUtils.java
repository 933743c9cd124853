/*
 * Turns a picked file's Uri into a file-system path. File Uris and Uris without a scheme give
 * their path directly. Content Uris are looked up in the content resolver's DATA column, and any
 * other scheme gives null.
 */
package com.dravevel.resource.resource.investigation.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class FileUtils {

    /** 由选中文件的 Uri 得到文件系统路径，取不到时返回 null */
    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        // The path stays null when the query returns no cursor, no rows or no DATA column.
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Gives the same result as getRealFilePath.
     */
    public static String getPath(Context context, Uri uri) {
        return getRealFilePath(context, uri);
    }
}
