/*
 * Fetches the type-1 banner list and keeps a local copy of the first banner's image for the splash
 * screen. An empty or unparsable list deletes the cached file and clears the stored url. Otherwise
 * the image is downloaded on a new thread, but only when its url differs from the stored
 * "advertisementUrl". The url and the whole list JSON are stored only after the file has been
 * fully written.
 */
package com.dallavan.advertisement.loader;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.UserSession;
import com.dallavan.common.model.BannerVo;
import com.dallavan.common.network.ApiRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AdvertisementLoader {
    public void loadAdvertisement() {
        new ApiRequest()
                .setUrl("auth/banner/bannerList")
                .addIntParam("bannerType", 1)
                .setSuccessListener((url, json, responseStr) -> onBannerListLoaded(json))
                .get();
    }

    /**
     * 广告Banner列表加载成功
     *
     * @param json Banner列表Json
     */
    private void onBannerListLoaded(String json) {
        List<BannerVo> arr = JSON.parseArray(json, BannerVo.class);
        // A null result from parseArray is treated the same as an empty list.
        if (arr == null || arr.size() == 0) {
            File file = new File(UserSession.getAdvertisementFilePath());
            if (file.exists()) {
                file.delete();
            }
            // 缓存图片已删, 同一图片再次下发时需重新下载
            SpHelper.getInstance().putString("advertisementUrl", "");
        } else {
            BannerVo bannerVo = arr.get(0);

            // url为空 -> return
            if (TextUtils.isEmpty(bannerVo.bannerUrl)) {
                return;
            }

            // 图片url没有更新，无需重复下载
            String url = SpHelper.getInstance().getString("advertisementUrl", null);
            // Equal non-empty urls mean the file already holds this image; an empty stored value
            // always leads to a download.
            if (!TextUtils.isEmpty(url) && TextUtils.equals(url, bannerVo.bannerUrl)) {
                return;
            }

            // Runs on its own thread because execute() in downloadAdvertisement is a blocking
            // network call.
            new Thread(() -> downloadAdvertisement(bannerVo.bannerUrl, json)).start();
        }
    }

    // 网络下载图片 并缓存到内存卡
    private void downloadAdvertisement(String url, String json) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;

        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            // Any IOException from the request or from writing the file lands in the catch, which
            // leaves the stored url unchanged, so the next load tries again.
            Response response = httpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return;
            }
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }

            inputStream = body.byteStream();
            File file = new File(UserSession.getAdvertisementFilePath());
            fileOutputStream = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks; read returns -1 at the end of the stream and may fill fewer
            // than 1024 bytes, so only length bytes are written each time.
            while ((length = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, length);
            }

            body.close();

            // Written after the copy loop, so a download that fails partway never marks the url as
            // cached.
            SpHelper.getInstance().putString("advertisementUrl", url);
            SpHelper.getInstance().putString("advertisementJson", json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
