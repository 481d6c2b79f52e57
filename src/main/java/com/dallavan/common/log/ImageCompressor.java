/*
 * Copies or compresses a batch of images into the user's image directory and returns the new paths
 * in input order. Files already within maxSize kilobytes are copied byte for byte. Larger ones are
 * decoded, downsampled to screen size through BitmapUtils, and re-encoded as JPEG at falling
 * quality. The static cancelled flag is polled throughout, and a cancel or any exception makes the
 * whole call return null.
 */
package com.dallavan.common.log;

import android.graphics.Bitmap;

import com.dallavan.baselib.util.ScreenUtils;
import com.dallavan.common.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 描述：图像压缩类
 * 第一步：对Bitmap按照采样率进行压缩
 * 第二步：对图片按照质量比例进行压缩
 */

public class ImageCompressor {

    /**
     * Public and static so another caller can stop the work. Nothing here sets it back to false,
     * so once it is true every later call returns null at the first image.
     */
    public static boolean cancelled=false;
    /**
     * 压缩指定的图片，保存至默认路径
     * @param imagePaths 图片文件的路径
     * @param maxSize 指定图片的最大大小
     * @return 压缩后的图片路径，取消或出错时为null
     */
    public static String[] compressImages(String[] imagePaths, int maxSize) {

        ByteArrayOutputStream byteArrayOutputStream;
        FileOutputStream outputStream;
        Bitmap compressInSampandResize;
        String[] newImagePaths=null;

        long startTime=System.currentTimeMillis();
        try {
            // A null imagePaths throws here; the exception is caught below and the result is null.
            newImagePaths=new String[imagePaths.length];

            for (int i=0;i<imagePaths.length;i++) {
                if(cancelled){
                     return null;
                }
                String path = imagePaths[i];

                //记录原始图片大小
                File file = new File(path);
                // The size is divided as an integer in KB before widening, so a 2047-byte file
                // counts as 1 kb.
                double oldFileSize = file.length() / 1024L;
                LogUtils.debug("PicCompressUtil","第"+(i+1)+"张图片原图大小："+oldFileSize+"kb");
                //目标文件保存在应用的图片目录下
                String name = path.substring(path.lastIndexOf("/") + 1);
                // The destination keeps only the file name. Two inputs with the same name
                // therefore map to the same desPath, and the later one overwrites the earlier.
                String desPath = UserSession.getImageDir() + name;
                File desFile = new File(desPath);
                // The path is recorded before the file is written; on any failure the whole array
                // is replaced by null anyway.
                newImagePaths[i]=desPath;
                //已经满足输出大小要求
                if (oldFileSize <= maxSize) {

                    //直接复制到desFile
                    FileInputStream inputStream = new FileInputStream(new File(imagePaths[i]));
                    outputStream = new FileOutputStream(desFile);

                    int size = 0;
                    byte[] buf = new byte[1024];
                    // Copies in 1 KB chunks. A cancel breaks out and leaves a partial file; the
                    // next loop check or the final check then returns null.
                    while ((size = inputStream.read(buf)) > 0) {
                        if(cancelled){
                             break;
                        }
                        outputStream.write(buf, 0, size);
                    }

                    inputStream.close();
                    outputStream.close();

                } else {
                    byteArrayOutputStream = new ByteArrayOutputStream();

                    //通过路径采样压缩加载图片
                    compressInSampandResize = BitmapUtils.decodeSampledBitmap(path, ScreenUtils.getScreenWidth(), ScreenUtils.getScreenHeight());
                    // First encode at quality 90. If decodeFile could not read the image, the
                    // bitmap is null, and the resulting exception is caught and returns null.
                    compressInSampandResize.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);
                    int tempSize = byteArrayOutputStream.toByteArray().length / 1024;

                    //若采样压缩后的照片大小仍然大于需求
                    int quality = 90;//质量每次降低20
                    LogUtils.debug("PicCompressUtil","第"+(i+1)+"张图片压缩后大小："+tempSize+"kb");

                    // Quality steps through 90, 70, 50, 30 and 10. For example, with maxSize 200,
                    // sizes of 350 KB at 90, 240 at 70 and 180 at 50 stop at 50. Once quality
                    // drops to -10 no further encode runs and the loop ends.
                    while (quality > 0 && tempSize > maxSize && !cancelled) {
                        byteArrayOutputStream.reset();
                        quality -= 20;
                        if (quality > 0) {
                            compressInSampandResize.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
                            tempSize = byteArrayOutputStream.toByteArray().length / 1024;
                            LogUtils.debug("PicCompressUtil","第"+(i+1)+"张图片压缩后大小："+tempSize+"kb");
                        }
                    }
                    //释放原有加载的图片内存
                    if (!compressInSampandResize.isRecycled()) {
                        // Frees the decoded pixels, since only the encoded bytes in the stream are
                        // written from here on.
                        compressInSampandResize.recycle();
                    }

                    //保存压缩后的图片
                    outputStream = new FileOutputStream(desFile);
                    outputStream.write(byteArrayOutputStream.toByteArray());
                    outputStream.flush();
                    outputStream.close();
                }
            }

            // Elapsed time in whole seconds, through integer division of the milliseconds.
            LogUtils.error("PicCompressUtil", "压缩图片耗时：" + (System.currentTimeMillis() - startTime) / 1000 + "秒");
            // Catches a cancel that arrived while the last image was being processed.
            if(cancelled){
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            newImagePaths=null;
        }
        return newImagePaths;
    }
}
