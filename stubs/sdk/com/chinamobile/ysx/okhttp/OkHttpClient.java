/*
 * Stand-in for the OkHttp copy repackaged inside the YSX meeting SDK (not served here), written from YSXSdk.java,
 * its only caller. It hands on to the served OkHttp 3 (okhttp3.*).
 */
package com.chinamobile.ysx.okhttp;

public class OkHttpClient {
    private final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

    public Call newCall(Request request) {
        return new Call(client.newCall(request.request));
    }
}
