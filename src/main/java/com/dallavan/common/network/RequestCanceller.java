/*
 * Static helper that cancels an ApiRequest's current call, ignoring null.
 */
package com.dallavan.common.network;

public class RequestCanceller {
    /**
     * 取消任务
     *
     * @param request 请求的任务
     */
    public static void cancel(ApiRequest request) {
        if (request != null) {
            request.cancel();
        }
    }
}
