/*
 * Stand-in for Luban, the image compressor (top.zibin.luban 1.1.x). Luban is not served by any
 * registry reachable here; written from the app's caller (common/util/ImageCompressor), not from
 * the library's source. It really compresses: each picture is decoded with sampling and written
 * again as JPEG into the target folder.
 */
package top.zibin.luban;

import java.io.File;

/**
 * Told on the main thread, for each picture: onStart before it is compressed, then onSuccess with
 * the resulting file or onError.
 */
public interface OnCompressListener {
    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
