/*
 * Fluent builder for one API call: callers set a URL, add parameters into a sorted map, optionally
 * set file paths, then call get() or upload(). Both cancel the previous call, build a new one
 * through ApiClient and enqueue it. The reply is parsed by ResponseParser, and PageInfo.maxRetries
 * picks the success or fail listener; the finish listener follows in every path except a canceled
 * failure. After each send, the next added parameter starts a new map.
 */
package com.dallavan.common.network;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dallavan.common.model2.PageInfo;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiRequest {

    private SuccessListener successListener;
    private FailListener failListener;
    private FinishListener finishListener;

    private Call<String> call;

    /**
     * Set again in enqueue(); until then params still points at the sent map, so a second send
     * without new parameters reuses it, already holding the signature fields.
     */
    private boolean first = true;
    private TreeMap<String, String> params;
    private String url;
    private String[] filePaths;// 此属性为null或为空时，走的是无文件的提交流程
    private String fileFieldName;// 为null时使用 "files"

    public ApiRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public ApiRequest addParam(String key, String value) {
        if (first) {
            params = new TreeMap<>();
            first = false;
        }
        // Null or empty keys are dropped, a null value is stored as an empty string, and a
        // repeated key replaces the earlier value.
        if (!TextUtils.isEmpty(key)) params.put(key, value == null ? "" : value);
        return this;
    }

    public ApiRequest addIntParam(String key, int value) {
        if (first) {
            params = new TreeMap<>();
            first = false;
        }
        if (!TextUtils.isEmpty(key)) params.put(key, String.valueOf(value));
        return this;
    }

    public ApiRequest setFiles(String[] filePaths) {
        // A null argument keeps earlier paths, and nothing here clears them, so later upload()
        // calls send them again.
        if (filePaths != null) this.filePaths = filePaths;
        return this;
    }

    /**
     * Sends a URL-encoded form POST despite the method name.
     */
    public void get() {
        cancel();
        call = ApiClient.getInstance().getApiService().postForm(url, params);
        enqueue();
    }

    public void upload() {
        cancel();
        call = ApiClient.getInstance().getApiService().postWithFiles(
                url,
                filePaths,
                fileFieldName == null ? "files" : fileFieldName,
                params);
        // Reset after each upload so the "files" default applies next time.
        fileFieldName = null;
        enqueue();
    }

    private void enqueue() {
        first = true;
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> originalCall,
                                   @NonNull Response<String> response) {


                // A non-2xx HTTP status is reported with priority 0 and the HTTP reason phrase,
                // without parsing the body.
                if (!response.isSuccessful()) {
                    if (failListener != null) failListener.onFail(0, response.message());
                    if (finishListener != null) finishListener.onFinish();
                    return;
                }

                // 解析返回结果
                PageInfo pageInfo = ResponseParser.getInstance().parse(response.body());
                if (pageInfo != null) {
                    // maxRetries carries the parser's outcome: 1 sends hint, title and iconUrl to
                    // onSuccess; any other value goes to onFail with the server code from
                    // priority.
                    if (pageInfo.maxRetries == 1) {
                        if (successListener != null) {
                            successListener.onSuccess(pageInfo.hint, pageInfo.title, pageInfo.iconUrl);
                        }
                    } else {
                        if (failListener != null) {
                            failListener.onFail(pageInfo.priority, pageInfo.hint);
                        }
                    }
                } else {
                    if (failListener != null) {
                        failListener.onFail(2, "");
                    }
                }

                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> originalCall,
                                  @NonNull Throwable throwable) {
                // A canceled call returns here with no fail or finish callback, so cancel() via
                // get, upload or RequestCanceller ends silently.
                if (originalCall.isCanceled()) {
                    return;
                }
                if (failListener != null) {
                    // All transport errors report priority 0; only an unknown host carries a
                    // message.
                    if (throwable instanceof SocketTimeoutException) {
                        failListener.onFail(0, "");
                    } else if (throwable instanceof UnknownHostException) {
                        // 网络异常
                        failListener.onFail(0, "网络连接不可用");
                    } else {
                        failListener.onFail(0, "");
                    }
                }
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        });
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public ApiRequest setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
        return this;
    }

    public ApiRequest setFailListener(FailListener failListener) {
        this.failListener = failListener;
        return this;
    }

    public ApiRequest setFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

    /**
     * From ResponseParser, msg is the server message, data the raw data field text and iconUrl the
     * properties field.
     */
    public interface SuccessListener {
        void onSuccess(String msg, String data, String iconUrl);
    }

    public interface FailListener {
        void onFail(int priority, String msg);
    }

    public interface FinishListener {
        void onFinish();
    }

}
