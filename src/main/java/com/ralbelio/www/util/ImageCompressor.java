/*
 * Prepares photos for upload by reading the EXIF rotation, downsampling to roughly MAX_WIDTH ×
 * MAX_HEIGHT pixels, and encoding as JPEG. compressImage drives the path: a bounds-only decode
 * feeds calculateScale, the real decode uses that sample size, and the quality drops when the
 * first encoding is too large. The bitmap is rotated and re-encoded when EXIF asks for it.
 * Failures are printed and reported as a null result rather than thrown.
 */
package com.ralbelio.www.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * image size compressor
 */

public class ImageCompressor {
    /**
     * the transformed width
     */
    public static final float MAX_WIDTH = 1680f;
    /**
     * the transformed height
     */
    public static final float MAX_HEIGHT = 1680f;

    /**
     * dp 2 px params
     *
     * @param context
     * @param dpVal
     * @return px
     */
    public static int dp2px(Context context, float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 is 27.5,
        // which gives 28.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * downsample the image to about MAX_WIDTH * MAX_HEIGHT pixels and encode it as JPEG,
     * the image quality is 100%, or 80% when the result is larger than 600KB;
     * the image is rotated by its EXIF orientation
     *
     * @param filePath
     * @return the JPEG bytes, or null on failure
     */
    public static byte[] compressImage(String filePath) {
        // Read first from the file, because decoding into a Bitmap drops the EXIF orientation.
        int rotate = getExifRotation(filePath);

        // decode the bounds only to get the width and height
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are allocated; only outWidth and outHeight are
        // filled in.
        BitmapFactory.decodeFile(filePath, options);

        // The pixel budget is 1680 × 1680 = 2,822,400. A 4000×3000 image gives
        // ceil(sqrt(12,000,000 / 2,822,400)) = ceil(2.06) = 3.
        options.inSampleSize = calculateScale(options, -1, (int) (MAX_WIDTH * MAX_HEIGHT));
        // 意味着当我们获取到图片的信息后，我们可以通过inJustDecodeBounds属性，
        // 将它设为true，代表着不会真正给它分配内容，这样就可以避免OOM了
        options.inJustDecodeBounds = false;


        Bitmap bitmap = null;
        ByteArrayOutputStream baos = null;
        byte[] result = null;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);

            baos = new ByteArrayOutputStream();
            // 100为最高质量
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] data = baos.toByteArray();
            // Size in whole KB by integer division, so the 80-quality pass starts at 601 KB.
            int len = data.length / 1024;
            if (len > 600) {
                baos.reset();
                // 大于600KB时以80的质量重新压缩
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                data = baos.toByteArray();
            }

            // Rotation is applied after the quality choice; the rotated bitmap is re-encoded at
            // the quality picked from the unrotated size.
            if (rotate != 0) {
                bitmap = rotateBitmap(rotate, bitmap);
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, len > 600 ? 80 : 100, baos);
                result = baos.toByteArray();
            } else {
                result = data;
            }
        } catch (Exception e) {
            // Any failure, including a null decode result reaching compress, leaves result as
            // null.
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
        return result;
    }

    /**
     * Maps the three rotation orientations to degrees. Every other orientation value, including
     * mirrored ones, and any read error give 0.
     */
    public static int getExifRotation(String imagePath) {
        int degree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(imagePath);
            // 读取图片中相机方向信息
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Rounds the raw scale up to a power of two while it is at most 8, and up to a multiple of 8
     * above that; for example, 3 becomes 4 and 10 becomes 16.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int minSideLength, int maxNumOfPixels) {
        int initialSize = calculateScale(options, minSideLength, maxNumOfPixels);

        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * -1 turns off either limit. maxNumOfPixels gives the smallest factor that keeps w*h under
     * budget, and minSideLength gives the largest factor that keeps both sides at least that long.
     * When the two ranges don't overlap, the pixel limit wins. With both limits off the result is
     * 1.
     */
    private static int calculateScale(BitmapFactory.Options options,
                                      int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // With no side limit the upper bound is fixed at 1680, which is above any lower bound a
        // realistic image gives.
        int upperBound = (minSideLength == -1) ? 1680 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if (((maxNumOfPixels == -1) && (minSideLength == -1))) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Returns a new bitmap rotated by rotate degrees, with filtering on for smoother edges.
     */
    public static Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }
}
