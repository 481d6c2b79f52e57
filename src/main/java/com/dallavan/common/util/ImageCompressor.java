/*
 * Compresses a list of images with Luban into a target directory and reports once, through
 * CompressFinishListener, after each input has produced a success or error callback. The chained
 * setters configure the run, and compress() resets the counter and result list before launching.
 * Completion compares the callback count with imagePaths.size(), so the listener fires only if
 * Luban calls back once per path.
 */
package com.dallavan.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.dallavan.common.log.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片压缩工具
 */
public class ImageCompressor {

    /** 已压缩完成的图片 */
    private List<File> compressedFiles = new ArrayList<>();

    /**
     * Read again in every callback for the completion test, so it must stay the same list until
     * the run ends.
     */
    private List<String> imagePaths;
    private int ignoreSize;
    private String targetDir;
    private Context context;
    private CompressFinishListener listener;

    /** 集合总数和可处理图片数量一致即代表全部处理完毕 */
    private int finishedCount;

    public ImageCompressor(Context context) {
        this.context = context;
    }

    public ImageCompressor setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
        return this;
    }

    public ImageCompressor setIgnoreSize(int ignoreSize) {
        this.ignoreSize = ignoreSize;
        return this;
    }

    public ImageCompressor setTargetDir2(String targetDir) {
        this.targetDir = targetDir;
        return this;
    }

    public ImageCompressor setCompressListener2(CompressFinishListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * compressedFiles is the compressor's own list instance, and errorCount is inputs minus
     * successes.
     */
    public interface CompressFinishListener {
        /**
         * 压缩完成监听
         */
        void onCompressFinish(List<File> compressedFiles, int errorCount);
    }

    /**
     * 开始进行压缩处理
     */
    public void compress() {
        finishedCount = 0;
        compressedFiles = new ArrayList<>();
        Luban.with(context)
                .load(imagePaths)
                .ignoreBy(ignoreSize)
                .setTargetDir(targetDir)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Integer division, so files under 1024 bytes log as 0.
                        LogUtils.debug("TAG", "压缩前图片大小为: " + new File(path).length() / 1024 + "");
                        // Empty paths and .gif files, matched case-insensitively, are left out of
                        // compression.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        LogUtils.debug("TAG", "压缩后图片大小为: " + file.length() / 1024 + "");
                        // Counted for successes and errors alike; reaching the input size ends the
                        // batch.
                        ++finishedCount;
                        compressedFiles.add(file);
                        if (finishedCount == imagePaths.size()) {
                            // E.g. 5 paths with 4 successes and 1 error pass 4 files and
                            // errorCount 1.
                            int errorCount = imagePaths.size() - compressedFiles.size();
                            if (listener != null) {
                                listener.onCompressFinish(compressedFiles, errorCount);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.error("TAG", "Luban onError: " + e.getMessage());
                        // A failed image adds nothing to compressedFiles, so it appears only in
                        // errorCount.
                        ++finishedCount;
                        if (finishedCount == imagePaths.size()) {
                            int errorCount = imagePaths.size() - compressedFiles.size();
                            if (listener != null) {
                                listener.onCompressFinish(compressedFiles, errorCount);
                            }
                        }
                    }
                }).launch();
    }
}
