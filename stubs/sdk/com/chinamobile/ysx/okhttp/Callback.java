/*
 * Stand-in for the OkHttp copy repackaged inside the YSX meeting SDK (not served here), written from YSXSdk.java,
 * its only caller. It hands on to the served OkHttp 3 (okhttp3.*).
 */
package com.chinamobile.ysx.okhttp;

import java.io.IOException;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
