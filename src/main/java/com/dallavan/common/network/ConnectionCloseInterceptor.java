/*
 * OkHttp network interceptor that sets a Connection: close header on each outgoing request before
 * passing it on.
 */
package com.dallavan.common.network;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class ConnectionCloseInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("Connection", "close").build());
    }
}
