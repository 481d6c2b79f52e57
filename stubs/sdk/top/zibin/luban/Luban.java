/*
 * Stand-in for Luban, the image compressor (top.zibin.luban 1.1.x). Luban is not served by any
 * registry reachable here; written from the app's caller (common/util/ImageCompressor), not from
 * the library's source. It really compresses: each picture is decoded with sampling and written
 * again as JPEG into the target folder.
 */
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Compresses pictures off the main thread. A picture the filter refuses, or not larger than the
 * ignoreBy size, is handed back unchanged; any other is decoded at a power-of-two sample size that
 * brings its longer side to at most {@value #MAX_SIDE} pixels and saved as JPEG into the target
 * folder (the app's cache folder when none is set).
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 60;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final Context context;
    private final List<String> paths = new ArrayList<>();
    /**
     * 0 by default, so any non-empty picture is compressed; Luban's own default is 100 KB.
     */
    private int ignoreSize;
    private String targetDir;
    private CompressionPredicate predicate;
    private OnCompressListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Luban(Context context) {
        this.context = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<String> list) {
        paths.addAll(list);
        return this;
    }

    /**
     * Pictures of at most this many KB are not compressed.
     */
    public Luban ignoreBy(int size) {
        this.ignoreSize = size;
        return this;
    }

    public Luban setTargetDir(String targetDir) {
        this.targetDir = targetDir;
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
     * Compresses every loaded picture in turn; the listener hears about each one.
     */
    public void launch() {
        for (String path : paths) {
            EXECUTOR.execute(() -> {
                post(() -> listener.onStart());
                try {
                    File result = compress(path);
                    post(() -> listener.onSuccess(result));
                } catch (Throwable e) {
                    post(() -> listener.onError(e));
                }
            });
        }
    }

    private void post(Runnable runnable) {
        if (listener != null) {
            mainHandler.post(runnable);
        }
    }

    private File compress(String path) throws IOException {
        File source = new File(path);
        if (predicate != null && !predicate.apply(path)) {
            return source;
        }
        if (source.length() <= ignoreSize * 1024L) {
            return source;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Fixed cap instead of Luban's ratio rules: a 4000-pixel side takes 1, 2, then 4, giving
        // 1000.
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // No EXIF turning and always JPEG here; Luban turns a JPEG upright and can keep PNG
        // transparency.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }

        // Cache root when no folder is set; Luban uses its own subfolder of the cache.
        File dir = TextUtils.isEmpty(targetDir) ? context.getCacheDir() : new File(targetDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File target = new File(dir, System.currentTimeMillis() + "_" + SEQUENCE.incrementAndGet() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            bitmap.recycle();
        }
        return target;
    }
}
