/*
 * Holds one Retrofit instance over OkHttp with ten-second timeouts and turns parameter maps into
 * signed form or multipart POSTs. The constructor runs on the first getInstance() call and reads
 * the base URL and logging switch from the ARouter IAppService provider. Callers go through
 * getApiService() before postForm or postWithFiles, because until then apiService is null; both
 * methods pass their map through signParams.
 */
package com.dallavan.common.network;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;

import com.dallavan.baselib.application.BaseApplication;
import com.dallavan.baselib.util.DeviceUtils;
import com.dallavan.baselib.util.EncryptUtil;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.common.arouter.IAppService;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.json.JsonConverterFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;

class ApiClient {
    private ApiService apiService;
    private static Retrofit retrofit;
    private boolean debug;// 为true时打印请求参数并添加日志拦截器

    static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //静态内部类
    private static class SingletonHolder {
        /**
         * Built on the first getInstance() call, when the JVM initialises this holder class; later
         * calls return the same object.
         */
        private static ApiClient INSTANCE = new ApiClient();
    }

    private ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.addNetworkInterceptor(new ConnectionCloseInterceptor());// 让请求断开时关闭Socket，确定不复用
        builder.retryOnConnectionFailure(true);
        builder.connectTimeout(10L, TimeUnit.SECONDS);
        builder.writeTimeout(10L, TimeUnit.SECONDS);
        builder.readTimeout(10L, TimeUnit.SECONDS);

        // Read once here: debug mirrors isLoggedIn() at construction, and later login changes do
        // not add or remove the body logger or the parameter dump.
        debug = ARouter.getInstance().navigation(IAppService.class).isLoggedIn();
        if (debug) {
            HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
            httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(httpLoggingInterceptor);
        }

        // Retrofit rejects a base URL that does not end in "/", hence the trailing slash. Relative
        // @Url values resolve against it, e.g. base B gives B/api/ and "user/info" becomes
        // B/api/user/info, while a url starting with "/" replaces the /api/ path.
        String baseUrl = ARouter.getInstance().navigation(IAppService.class).getBaseUrl() + "/api/";
        retrofit = new Retrofit.Builder()
                .addConverterFactory(JsonConverterFactory.create()) // 自定义JSON转换的Converter
                .client(builder.build())
                .baseUrl(baseUrl)
                .build();
    }

    /**
     * Returns this rather than the ApiService so callers chain straight into postForm or
     * postWithFiles; the Retrofit proxy is made on the first call and reused.
     */
    ApiClient getApiService() {
        if (apiService == null) {
            this.apiService = createService(ApiService.class);
        }
        return this;
    }

    private <T> T createService(Class<T> serviceClass) {
        if (serviceClass == null) {
            throw new RuntimeException("Api service is null!");
        }
        return retrofit.create(serviceClass);
    }

    Call<String> postForm(String url, TreeMap<String, String> bizParams) {
        return apiService.postForm(url, signParams(bizParams));
    }

    /**
     * 上传单个或者单系列文件，没有文件时按普通表单提交
     *
     * @param url           文件上传的接口方法名
     * @param filePaths     需要上传的文件路径集合
     * @param fileFieldName 上传的文件的属性名称
     */
    public Call<String> postWithFiles(String url, String[] filePaths,
                                      String fileFieldName, TreeMap<String, String> bizParams) {
        Map<String, String> pmap = signParams(bizParams);
        Map<String, RequestBody> fmap = new HashMap<>();

        if (filePaths != null && filePaths.length > 0) {
            for (String path : filePaths) {
                // Null or empty entries are skipped; if all are skipped, fmap stays empty, yet the
                // multipart branch is still taken.
                if (TextUtils.isEmpty(path)) continue;
                File file = new File(path);
                // 适合图片的类型参数
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);

                // Retrofit writes a PartMap entry as form-data; name="KEY", so this key closes the
                // quote early to add a filename, e.g. field "files" and a.jpg give name="files";
                // filename="a.jpg". Two paths with the same file name share one key, so the later
                // one replaces the earlier. In this branch the signed fields travel as query
                // parameters.
                fmap.put(fileFieldName + "\"; filename=\"" + file.getName(), requestBody);
            }
            return apiService.postMultipart(url, fmap, pmap);
        }

        return apiService.postForm(url, pmap);
    }

    /**
     * Works on the caller's TreeMap directly when one is given, so that map keeps the added
     * timestamp, utype, device, token and sign entries afterwards.
     */
    private TreeMap<String, String> signParams(TreeMap<String, String> bizParams) {
        if (debug) {
            StringBuilder sb = new StringBuilder();
            sb.append("");
            sb.append("============================================================================================================").append("\n");
            if (bizParams != null && bizParams.size() > 0) {
                for (Map.Entry<String, String> entry : bizParams.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    if (!key.equals("utype") && !key.equals("device")
                            && !key.equals("token") && !key.equals("")
                            && !key.equals("sign") && !key.equals("timestamp")) {
                        sb.append(key).append(" : ").append(value).append("\n");
                    }
                }
            }
            sb.append("============================================================================================================").append("\n");
            LogUtils.debug("RetrofitClient", sb.toString());
        }

        // 准备加密签名参数所需要的值
        String timestamp = System.currentTimeMillis() + "";
        String v_utype = "1";
        String v_device = DeviceUtils.getInstallationId(BaseApplication.getInstance());
        String v_token = SpHelper.getInstance().getString("token");
        String v_careMemberId = SpHelper.getInstance().getString("");
        // A null map is replaced so the puts below work; the result then holds only the shared
        // fields plus sign.
        if (bizParams == null) {
            bizParams = new TreeMap<>();// 确保签名的参数肯定是有值的（哪怕是空的对象也行～）
        }
        bizParams.put("timestamp", timestamp);//毫秒时间
        bizParams.put("utype", v_utype);
        bizParams.put("device", v_device);
        bizParams.put("token", v_token);
        bizParams.put("", v_careMemberId);

        // 将所有参数按照Key升序排列，拼接参数值并进行签名

        StringBuilder string = new StringBuilder();
        // Drops a sign left by an earlier signing of the same map so it does not feed into the new
        // signature.
        if (bizParams.containsKey("sign")) bizParams.remove("sign");
        // TreeMap iterates keys in ascending String order, and only values are joined, with no
        // keys or separators; e.g. caller entries amount=5 and name=x contribute "5" before "x". A
        // null value would be appended as the text "null".
        for (String key : bizParams.keySet()) {
            string.append(bizParams.get(key));
        }
        // sign is put after the loop, so it is never part of its own input.
        bizParams.put("sign", EncryptUtil.encrypt(string.toString()));

        // 值保持签名时的原样，由Retrofit的FieldMap/QueryMap编码
        return bizParams;
    }
}
