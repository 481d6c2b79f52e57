/*
 * Stand-in for Luban, the image compressor (top.zibin.luban 1.1.x). Luban is not served by any
 * registry reachable here; written from the app's caller (common/util/ImageCompressor), not from
 * the library's source. It really compresses: each picture is decoded with sampling and written
 * again as JPEG into the target folder.
 */
package top.zibin.luban;

/**
 * Says whether a picture is to be compressed; a picture it refuses is handed back as it is.
 */
public interface CompressionPredicate {
    boolean apply(String path);
}
