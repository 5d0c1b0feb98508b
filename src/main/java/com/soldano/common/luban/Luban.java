/*
 * Compresses an image file into an in-memory JPEG through a builder: with, load, ignoreBy, filter
 * and setCompressListener set the options, then launchBAOS does the work and reports through the
 * listener. Files the predicate rejects, or files no larger than the ignore size, are copied byte
 * for byte. Other files are decoded at a power-of-two sample size, turned upright by their EXIF
 * orientation and encoded at quality 60. onStart comes first, then onSuccess with the stream, or
 * onError with the caught exception or OutOfMemoryError.
 */
package com.soldano.common.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片压缩：按长边把图片缩到约 1280 像素量级，再以 JPEG 质量 60 写进内存。
 * launchBAOS 在调用线程上同步执行（调用方已在工作线程）。
 */
public class Luban {

    /** 目标长边 */
    private static final int TARGET_LONG_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;

    /**
     * Must be set by load before launchBAOS; a null path makes new File throw, which reaches
     * onError.
     */
    private String path;
    /** 不超过该大小(KB)的文件不压缩 */
    private int ignoreSize = 100;
    private CompressionPredicate predicate;
    private OnCompressListener listener;

    private Luban() {
    }

    /** 压缩全在内存中完成，不需要缓存目录，context 不保留 */
    public static Luban with(Context context) {
        return new Luban();
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban ignoreBy(int size) {
        this.ignoreSize = size;
        return this;
    }

    public Luban filter(CompressionPredicate predicate) {
        this.predicate = predicate;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * 压缩并把结果(ByteArrayOutputStream)交给 onSuccess；任何失败交给 onError
     */
    public void launchBAOS() {
        if (listener != null) {
            listener.onStart();
        }
        ByteArrayOutputStream result;
        try {
            File file = new File(path);
            boolean compress = predicate == null || predicate.apply(path);
            // With the default of 100 the cut-off is 102400 bytes: a 102400-byte file is copied as
            // is, while a 102401-byte file is compressed.
            if (!compress || file.length() <= ignoreSize * 1024L) {
                result = readBytes(file);
            } else {
                result = compress(file);
            }
        } catch (Exception | OutOfMemoryError e) {
            if (listener != null) {
                listener.onError(e);
            }
            return;
        }
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /** 原文件内容 */
    private static ByteArrayOutputStream readBytes(File file) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                baos.write(buffer, 0, n);
            }
        }
        return baos;
    }

    private static ByteArrayOutputStream compress(File file) throws IOException {
        String filePath = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A bounds-only decode that finds no size means the file is not a readable image; throwing
        // here sends it to onError.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + filePath);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        if (bitmap == null) {
            throw new IOException("decode failed: " + filePath);
        }
        bitmap = rotateByExif(filePath, bitmap);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, baos);
        // The bitmap is recycled right after encoding, since the result lives only in the byte
        // stream.
        bitmap.recycle();
        return baos;
    }

    /** 采样率取 2 的幂，使长边缩到 TARGET_LONG_SIDE 与其 2 倍之间 */
    static int computeSampleSize(int width, int height) {
        int longSide = Math.max(width, height);
        int sampleSize = 1;
        // For a 4000x3000 image, 4000/2=2000 passes and 4000/4=1000 fails, so the result is 2 and
        // the decoded long side is about 2000. A 1000-pixel image keeps sample size 1.
        while (longSide / (sampleSize * 2) >= TARGET_LONG_SIDE) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** 按 EXIF 方向把图片转正（重新编码后 EXIF 会丢失） */
    private static Bitmap rotateByExif(String filePath, Bitmap bitmap) {
        int degrees;
        try {
            int orientation = new ExifInterface(filePath).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            } else {
                return bitmap;
            }
        } catch (IOException e) {
            // If the EXIF data cannot be read, the image is encoded in its stored orientation.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Only the source is recycled, and only when createBitmap returned a different object, so
        // the returned bitmap is never freed here.
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
