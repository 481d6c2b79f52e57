/*
 * Serves as the base for video SDK wrappers: loadSdkInfo fetches SDK settings from the server and
 * passes them to the subclass's onSdkInfoLoaded, after which subclasses log in with a meeting
 * token and receive meeting data. One ApiRequest is created lazily and reused, so cancelRequest
 * acts on whichever load was started last. If the parse yields null, the chain stops and the SDK
 * is left uninitialised.
 */
package com.dallavan.video_common;

import com.alibaba.fastjson.JSON;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.dallavan.video_common.model.MeetingVo;
import com.dallavan.video_common.model.SDKInfoVo;

/**
 * 视频sdk的基类：从服务器加载sdk信息交给子类初始化sdk，子类负责登录和加入会议
 */
public abstract class VideoSdkInitializer {

    /**
     * Stays null until the first loadSdkInfo, and cancelRequest passes it on as it is.
     */
    private ApiRequest request;

    /**
     * 加载视频sdk信息，成功后交给 onSdkInfoLoaded；没有信息时不初始化
     */
    public void loadSdkInfo() {
        if (request == null) request = new ApiRequest();
        request.setUrl("auth/cloudVideo/getSdkInfo")
                .setSuccessListener((msg, data, properties) -> {
                    // The response's data payload is parsed straight into SDKInfoVo, so a missing
                    // payload leads to the null check below.
                    SDKInfoVo sdkInfoVo = JSON.parseObject(data, SDKInfoVo.class);
                    if (sdkInfoVo != null) {
                        onSdkInfoLoaded(sdkInfoVo);
                    }
                })
                .get();
    }

    public void cancelRequest() {
        RequestCanceller.cancel(request);
    }

    public abstract boolean isLoading();

    public abstract boolean isSdkReady();

    public abstract void onSdkInfoLoaded(SDKInfoVo sdkInfoVo);

    /**
     * 用会议token登录，登录成功后在主线程回调
     */
    public abstract void runWithCallback(String token, DoneCallback callback);

    public abstract void onMeetingLoaded(MeetingVo vo);

    public interface DoneCallback {
        void onDone();
    }
}
