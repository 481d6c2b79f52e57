package com.dallavan.common.log;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 描述：图片加载工具类
 */

public class BitmapUtils {

    /**
     * 优化加载Bitmap
     * @param filePath 图片路径
     * @param screenWidth   屏幕宽度
     * @param screenHeight  屏幕高度
     * @return 按采样率加载的图片
     */
    public static Bitmap decodeSampledBitmap(String filePath, int screenWidth, int screenHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // 只是解析图片边框信息
        options.inJustDecodeBounds = true;//不再为图片分配内存空间
        options.inSampleSize = 1;//设置采样率
        BitmapFactory.decodeFile(filePath, options);
        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;

        // 按计算出的采样率加载图片
        options.inJustDecodeBounds = false;
        // The same options object is reused. inJustDecodeBounds must be false here, or no bitmap
        // is returned.
        options.inSampleSize = calculateInSampleSize(imageWidth, imageHeight, screenWidth, screenHeight);

        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * 优化加载Bitmap，计算采样率
     * @param imageWidth 图片宽度
     * @param imageHeight 图片高度
     * @param screenWidth   屏幕宽度
     * @param screenHeight  屏幕高度
     * @return 采样率
     */
    private static int calculateInSampleSize(int imageWidth, int imageHeight, int screenWidth, int screenHeight) {

        int inSampleSize = 1; // 默认为1，代表原图
        //当图片分辨率小于屏幕分辨率时无需压缩
        if(imageWidth<= screenWidth && imageHeight<= screenHeight){
            return inSampleSize;
        }
        int halfWidth = imageWidth / 2; // 宽的一半
        int halfHeight = imageHeight / 2; // 高的一半

        // Works from half the image size, so the decoded bitmap can stay up to twice the screen
        // size. Example: a 4000x3000 image on a 1080x1920 screen gives 2, decoding about
        // 2000x1500.
        while ((halfWidth / inSampleSize) > screenWidth || (halfHeight / inSampleSize) > screenHeight) {
            inSampleSize *= 2;
        }

        return inSampleSize;
    }
}
