/*
 * Decodes an image from a content URI at a reduced size. A first pass reads only the image bounds.
 * The sample size is then doubled until the decoded size fits both limits, and a second pass
 * decodes the bitmap at that size.
 */
package com.jd.goldenshield.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 按最大宽高缩小读取图片
 */
public class ImageCompress {

    public static class CompressOptions {
        public Uri uri;
        public int maxWidth;
        public int maxHeight;
    }

    public Bitmap compressFromUri(Context context, CompressOptions options) {
        ContentResolver resolver = context.getContentResolver();
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        decode(resolver, options.uri, opts);

        int sampleSize = 1;
        // If either limit is zero or negative, the image is decoded at full size.
        if (options.maxWidth > 0 && options.maxHeight > 0) {
            // Rounds the sampled size up. A 4000×3000 image with 1000×1000 limits tries 1 (4000
            // wide), then 2 (2000), then 4 (1000×750), which fits, so sampling stops at 4.
            while ((opts.outWidth + sampleSize - 1) / sampleSize > options.maxWidth
                    || (opts.outHeight + sampleSize - 1) / sampleSize > options.maxHeight) {
                sampleSize *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        return decode(resolver, options.uri, opts);
    }

    /**
     * Opens a new stream for each pass, because the bounds pass consumes the first one; a missing
     * file gives null, and the stream is always closed.
     */
    private Bitmap decode(ContentResolver resolver, Uri uri, BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = resolver.openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
