/*
 * Stand-in for the OkHttp copy repackaged inside the YSX meeting SDK (not served here), written from YSXSdk.java,
 * its only caller. It hands on to the served OkHttp 3 (okhttp3.*).
 */
package com.chinamobile.ysx.okhttp;

import okhttp3.ResponseBody;

public class Response {
    private final okhttp3.Response response;

    Response(okhttp3.Response response) {
        this.response = response;
    }

    public ResponseBody body() {
        return response.body();
    }
}
