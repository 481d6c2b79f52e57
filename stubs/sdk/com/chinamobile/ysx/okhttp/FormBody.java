/*
 * Stand-in for the OkHttp copy repackaged inside the YSX meeting SDK (not served here), written from YSXSdk.java,
 * its only caller. It hands on to the served OkHttp 3 (okhttp3.*).
 */
package com.chinamobile.ysx.okhttp;

public class FormBody {
    final okhttp3.FormBody body;

    private FormBody(okhttp3.FormBody body) {
        this.body = body;
    }

    public static class Builder {
        private final okhttp3.FormBody.Builder builder = new okhttp3.FormBody.Builder();

        public Builder add(String name, String value) {
            builder.add(name, value);
            return this;
        }

        public FormBody build() {
            return new FormBody(builder.build());
        }
    }
}
