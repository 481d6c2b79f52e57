/*
 * Retrofit interface with two POST shapes, each taking the target URL per call: a URL-encoded form
 * carrying the signed map, or multipart file parts with the signed map sent as query parameters.
 */
package com.dallavan.common.network;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

interface ApiService {

    @FormUrlEncoded
    @POST
    Call<String> postForm(@Url String url,
                          @FieldMap Map<String, String> signedParams);

    @Multipart
    @POST
    Call<String> postMultipart(@Url String url,
                               @PartMap Map<String, RequestBody> files,
                               @QueryMap() Map<String, String> params);
}
