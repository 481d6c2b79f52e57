/*
 * Stand-in for the OkHttp copy repackaged inside the YSX meeting SDK (not served here), written from YSXSdk.java,
 * its only caller. It hands on to the served OkHttp 3 (okhttp3.*).
 */
package com.chinamobile.ysx.okhttp;

public class Request {
    final okhttp3.Request request;

    private Request(okhttp3.Request request) {
        this.request = request;
    }

    public static class Builder {
        private final okhttp3.Request.Builder builder = new okhttp3.Request.Builder();

        public Builder url(String url) {
            builder.url(url);
            return this;
        }

        public Builder post(FormBody body) {
            builder.post(body.body);
            return this;
        }

        public Request build() {
            return new Request(builder.build());
        }
    }
}
