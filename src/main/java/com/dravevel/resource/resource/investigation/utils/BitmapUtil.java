/*
 * Shrinks an image file for upload. It first reads only the bounds, then picks a power-of-two
 * sample size so the longer side ends at most MAX_SIDE pixels. It decodes at that size and writes
 * a JPEG next to the source, returning the new path, or null when any step fails.
 */
package com.dravevel.resource.resource.investigation.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtil {
    private static final int MAX_SIDE = 1280;

    /** 压缩图片用于上传：长边缩到不超过 1280 像素，存为 JPEG，返回新文件路径，失败返回 null */
    public static String compressImageUpload(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        if (longer <= 0) {
            return null;
        }
        int sample = 1;
        // Example: a 4000 px side goes 4000, then 2000, then 1000 at sample 4, so the decoded side
        // is 1000 px; a side of 1280 or less keeps sample 1.
        while (longer / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        String outPath = path + "_upload.jpg";
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out) ? outPath : null;
        } catch (IOException e) {
            return null;
        } finally {
            // The bitmap is recycled whether compress succeeded, failed or threw.
            bitmap.recycle();
        }
    }
}
