/*
 * Wraps the Zoom SDK in one shared object and adds a login flow against the platform's account
 * service. initSDK does not call ZoomSDK.initialize at once but schedules it through a Handler.
 * The outcome comes back through onZoomSDKInitializeResult and is passed to the caller's listener;
 * login and logout results are passed on the same way once addYsxAuthenticationListener has
 * registered this object. loginTask and loginByToken post a signed form over OkHttp and parse the
 * returned user into mYSXUser; sdkLogin then reports success and starts the Zoom login with the
 * user's email and a derived password. The service getters each create one implementation on first
 * use and cache it, most of them only after the SDK reports it is initialized.
 */
package com.chinamobile.ysx;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.chinamobile.ysx.auther.LoginResult;
import com.chinamobile.ysx.auther.Sign;
import com.chinamobile.ysx.auther.SipDeviceInfo;
import com.chinamobile.ysx.auther.YSXLoginResultListener;
import com.chinamobile.ysx.auther.bean.YSXUser;
import com.chinamobile.ysx.im.InviteMeeting;
import com.chinamobile.ysx.okhttp.Call;
import com.chinamobile.ysx.okhttp.Callback;
import com.chinamobile.ysx.okhttp.FormBody;
import com.chinamobile.ysx.okhttp.OkHttpClient;
import com.chinamobile.ysx.okhttp.Request;
import com.chinamobile.ysx.okhttp.Response;
import com.chinamobile.ysx.utils.AppUtil;
import com.chinamobile.ysx.utils.PreferenceUtil;
import com.chinamobile.ysx.utils.StringUtil;
import com.zipow.videobox.ptapp.PTApp;

import java.io.IOException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKAuthenticationListener;
import us.zoom.sdk.ZoomSDKInitializeListener;

public class YSXSdk implements ZoomSDKAuthenticationListener,ZoomSDKInitializeListener {

    /**
     * getVersion returns this string unchanged.
     */
    public final static String SDKVERSION = "V2.0.0";
    private static final String VERSION = "4.1.32128.0910";
    /**
     * Sent as the Version form field and mixed into the token-login signature, so changing it
     * changes every Sign value that loginByToken sends.
     */
    private static final String VERSIONNAME = "2.0.0.181101";

    /**
     * The deferred runs of initSDK pass this domain to ZoomSDK.initialize.
     */
    private final String domain = "launcher.meeting.example";

    private static final String TAG = YSXSdk.class.getName();



    /**
     * getInstance creates it on first use and nothing resets it, so every caller shares mYSXUser,
     * the listeners and the cached services.
     */
    static YSXSdk mYsxSDK;

    /**
     * Set from the Data object of a successful login response. It stays null until one arrives and
     * is read by sdkLogin, sdkLogout and getYSXuser.
     */
    private YSXUser mYSXUser;
    /**
     * Stored by initSDK and needed by accountUrl and getUserByToken, so both login paths rely on
     * initSDK having run first.
     */
    private Context mContext;
    YSXAccountService mAccountService = null;
    YSXMeetingService mMeetingService = null;
    YSXPreMeetingService mPreMeetingService = null;
    YSXInMeetingService mInMeetingService = null;

    YSXMeetingSettingsHelper mMeetingSettingsHelper = null;

    /**
     * The lowercased password derived in sdkLogin. If a new derivation comes out empty, the value
     * from the previous login is kept.
     */
    private String mAImPwd;
    Handler mHandler;

    private TelephonyManager tm;
    /**
     * Counts runs of the private initSDK, not calls to the public one. It picks the delay before
     * each attempt and stops further attempts after 1000 runs.
     */
    int initCount = 0;



    /**
     * Passes ZoomSDK's initialization outcome unchanged to the listener stored by the latest run
     * of the private initSDK.
     */
    public void onZoomSDKInitializeResult(int errorCode, int internalErrorCode) {
        Log.e(TAG,"SDKInitializeResult, errorCode=" + errorCode + ", internalErrorCode=" + internalErrorCode);
        mYsxSDKInitializeListener.onYSXSdkInitializeResult(errorCode,internalErrorCode);
    }

    /**
     * This is Zoom's own login outcome, which arrives after sdkLogin has already reported success
     * to the login listener. The listener field is used without a check, so
     * addYsxAuthenticationListener must have set it first.
     */
    public void onZoomSDKLoginResult(long result) {
        mYsxSDKAuthenticationListener.onYsxSDKLoginResult(result);
        Log.e(TAG,"sdkloginresult=="+result);
    }

    public void onZoomSDKLogoutResult(long result) {
        mYsxSDKAuthenticationListener.onYsxSDKLogoutResult(result);
    }

    @Override
    public void onZoomIdentityExpired() {
        mYsxSDKAuthenticationListener.onYsxIdentityExpired();
    }

    /**
     * synchronized, so two threads calling this for the first time at once cannot create two
     * instances.
     */
    public static synchronized YSXSdk getInstance(){
        if (mYsxSDK == null){
            mYsxSDK = new YSXSdk();
        }

        return mYsxSDK;
    }


    YSXSdkAuthenticationListener mYsxSDKAuthenticationListener;

    /**
     * Keeps only one listener: a second call replaces the first. Registers this object with
     * ZoomSDK so that Zoom's callbacks reach the forwarding methods above; nothing is registered
     * while ZoomSDK.getInstance() returns null.
     */
    public void addYsxAuthenticationListener(YSXSdkAuthenticationListener listener) {

        this.mYsxSDKAuthenticationListener = listener;

        final ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK != null){
            zoomSDK.addAuthenticationListener(this);
        }

    }

    /**
     * Detaches this object from ZoomSDK, so the forwarding methods stop receiving authentication
     * callbacks.
     */
    public void removeYsxAuthenticationListener(YSXSdkAuthenticationListener listener) {

        this.mYsxSDKAuthenticationListener = listener;

        final ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK != null){
            zoomSDK.removeAuthenticationListener(this);
        }

    }

    YSXSdkInitializeListener mYsxSDKInitializeListener;

    /**
     * Public entry point: stores the context and prepares preferences, then schedules the private
     * initSDK instead of running it now. The scheduled run reads mContext, not this call's
     * context, so a later call with another context changes which context a pending run uses.
     */
    public void initSDK(final Context context, final String appKey, final String appSecret, final YSXSdkInitializeListener listener){

        this.mContext = context;
        PreferenceUtil.initialize(mContext);
        // After 1001 runs every further call only logs a warning and returns without scheduling
        // anything.
        if (initCount>1000) {
            Log.w(TAG,"SDK is initialized "+initCount+" times !!!");
            return ;
        }

        // The no-argument Handler binds to the calling thread's Looper. The first call must
        // therefore come from a thread that has one, and every deferred run executes on that
        // thread.
        if (mHandler==null) {
            mHandler = new Handler();
        }

        // Initialization is deferred; after repeated attempts the delay grows
        if (initCount>=5) {

            // Reached once five runs have happened: for example, the sixth scheduled attempt waits
            // 1000 ms.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSDK(mContext,appKey,appSecret,domain,true,listener);
                }
            },1000);

            return ;
        }

        // With initCount from 0 to 4 the run waits 200 ms. Several public calls made before any
        // run executes all see the same count, so each one schedules its own 200 ms run.
        if (initCount<5) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initSDK(mContext,appKey,appSecret,domain,true,listener);
                }
            },200);

            return ;
        }
    }

    /**
     * Performs the actual attempt on the handler's thread. Each run increments initCount and
     * replaces the stored listener. If ZoomSDK is not initialized yet, it starts initialization
     * with this object as the callback, so the result arrives later through
     * onZoomSDKInitializeResult. Otherwise it reports (0, 0) to the listener at once and does not
     * call initialize again.
     */
    private void initSDK(final Context context,final String appKey,final String appSecret,final String domain,final boolean enableLog,final YSXSdkInitializeListener listener){
        initCount ++;
        mYsxSDKInitializeListener = listener;

        ZoomSDK sdk = ZoomSDK.getInstance();
        if (!sdk.isInitialized()) {
            sdk.initialize(context,appKey,appSecret, domain,enableLog,this);
        } else {
            Log.w(TAG,"SDK is already initialized :!!!");
            mYsxSDKInitializeListener.onYSXSdkInitializeResult(0, 0);
        }
    }

    /**
     * Returns false whenever ZoomSDK is not initialized, whatever the device.
     */
    public boolean isDeviceSupported(Context context) {
        boolean isSupported = false;
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            isSupported = zoomSDK.isDeviceSupported(context);
        }
        return isSupported;
    }

    /**
     * Does nothing, without any signal, before initialization.
     */
    public void verifyApp(String appKey, String appSecret, boolean enableLog) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            zoomSDK.verifyApp(appKey, appSecret, enableLog);
        }
    }

    public boolean isInitialized() {
        return ZoomSDK.getInstance().isInitialized();
    }

    /**
     * Used by sdkLogout, which discards the boolean result.
     */
    private boolean zmlogout() {
        return ZoomSDK.getInstance().logoutZoom();
    }

    public boolean isLoggedIn() {
        return ZoomSDK.getInstance().isLoggedIn();
    }

    public int tryAutoLogin() {
        return ZoomSDK.getInstance().tryAutoLoginZoom();
    }

    public void setDomain(String domain) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            zoomSDK.setDomain(domain);
        }
    }

    /**
     * Returns null before initialization.
     */
    public String getDomain() {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            return zoomSDK.getDomain();
        }
        return null;
    }

    /**
     * Unlike the domain methods, the locale and cloud-storage setters below call ZoomSDK without
     * checking isInitialized. Only setOneDriveClientId is gated, and it returns false before
     * initialization.
     */
    public void setSdkLocale(Context context, Locale locale) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        zoomSDK.setSdkLocale(context, locale);
    }

    public Locale getSdkLocale(Context context) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        return zoomSDK.getSdkLocale(context);
    }

    public boolean setDropBoxAppKeyPair(Context context, String key, String secret) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        return zoomSDK.setDropBoxAppKeyPair(context, key, secret);
    }

    public boolean setOneDriveClientId(Context context, String onedriveId) {
        boolean retVal = false;
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            retVal = zoomSDK.setOneDriveClientId(context, onedriveId);
        }
        return retVal;
    }

    public boolean setBoxAppKeyPair(Context context, String boxkey, String secret){
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        return zoomSDK.setBoxAppKeyPair(context, boxkey, secret);
    }

    public boolean setGoogleDriveInfo(Context context, String customerId, String customerSecret){
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        return zoomSDK.setGoogleDriveInfo(context, customerId, customerSecret);
    }

    /**
     * Returns null until the SDK is initialized. After that, the first call creates the
     * implementation and later calls return the same object.
     */
    public YSXAccountService getAccountService() {
        if(!isInitialized())
            return null;
        if(mAccountService == null)
            mAccountService = new YSXAccoutServiceImpl();
        return mAccountService;
    }

    public YSXMeetingService getMeetingService() {
        if(!isInitialized())
            return null;
        if(mMeetingService == null)
            mMeetingService = new YSXMeetingServiceImpl(this);
        return mMeetingService;
    }

    /**
     * Also needs PTApp to report a web sign-on, so it returns null until that state is reached,
     * even when the SDK is initialized.
     */
    public YSXPreMeetingService getPreMeetingService() {

        if (!isInitialized() || !PTApp.getInstance().isWebSignedOn()){
            Log.e(TAG,"ZoomSdk not initialized or User not login!");
            return null;
        }

        if(mPreMeetingService == null){
            mPreMeetingService = new YSXPreMeetingServiceImpl();
        }
        return mPreMeetingService;
    }

    /**
     * Neither this getter nor getMeetingSettingsHelper checks initialization; the object is
     * created on first request either way.
     */
    public YSXInMeetingService getInMeetingService() {

        if(mInMeetingService == null){
            mInMeetingService = new YSXInMeetingServiceImpl();
        }
        return mInMeetingService;
    }

    public YSXMeetingSettingsHelper getMeetingSettingsHelper() {
        if(mMeetingSettingsHelper == null)
            mMeetingSettingsHelper = new YSXMeetingSettingsHelperImpl();
        return mMeetingSettingsHelper;
    }

    /**
     * This getter and the two after it return null before initialization.
     */
    public String getPreferenceKeyLastVerifiedAppSecret() {
        String retVal = null;
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            retVal = zoomSDK.getPreferenceKeyLastVerifiedAppSecret();
        }
        return retVal;
    }

    public String getPreferenceKeyLastVerifiedAppKey() {
        String retVal = null;
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            retVal = zoomSDK.getPreferenceKeyLastVerifiedAppKey();
        }
        return retVal;
    }

    public String getPreferenceKeyIsAppVerified() {
        String retVal = null;
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if(zoomSDK.isInitialized()) {
            retVal = zoomSDK.getPreferenceKeyIsAppVerified();
        }
        return retVal;
    }

    private YSXSdk setImListener(){
        return YSXSdk.getInstance();
    }



    /**
     * Copies only the keys present in the login Data object into a new YSXUser and saves it
     * through AppUtil before returning it; absent keys leave the YSXUser defaults. Any exception,
     * for example a key whose value getInt cannot convert, drops the user and returns null.
     */
    private YSXUser parseUser(org.json.JSONObject jsonObject){

        try {
            YSXUser YSXuser = new YSXUser();

            if (jsonObject.has("UserId")){
                YSXuser.setUserId(jsonObject.getString("UserId"));
            }

            if (jsonObject.has("Email")){
                YSXuser.setEmail(jsonObject.getString("Email"));
            }
            if (jsonObject.has("IMId")){
                YSXuser.setIMId(jsonObject.getString("IMId"));
            }
            if (jsonObject.has("EnterpriseId")){
                YSXuser.setEnterpriseId(jsonObject.getString("EnterpriseId"));
            }
            if (jsonObject.has("UserName")){
                YSXuser.setUserName(jsonObject.getString("UserName"));
            }
            if (jsonObject.has("Token")){
                YSXuser.setToken(jsonObject.getString("Token"));
            }
            if (jsonObject.has("Expires")){
                YSXuser.setExpires(jsonObject.getInt("Expires"));
            }
            if (jsonObject.has("IsTrial")){
                YSXuser.setTrial(jsonObject.getBoolean("IsTrial"));
            }
            AppUtil.getInstance().saveYSXUser(YSXuser);
            return  YSXuser;

        }catch (Exception e){

            e.printStackTrace();
        }

        return null;

    }

    /**
     * Parses an invitation with fastjson. Each field starts from a default (MeetingNo 0, Action
     * -1, MeetingType 0, text fields empty) and is overwritten only when its key exists. Returns
     * null for input rejected by StringUtil.isEmptyOrNull, for input that fastjson parses to null,
     * and on any exception.
     */
    private InviteMeeting parseInviteMeetingInfo(String json){
        Log.e("Huanxin：","parseInviteMeetingInfo():");

        if (StringUtil.isEmptyOrNull(json)){
            return null;
        }

        try {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(json);

            if (jsonObject == null){
                return null;
            }

            long meetingNo = 0l;
            String meetingId = "";
            int action = -1;
            String topic = "";
            String ids = "";
            String startTime = "";
            int meetingType = 0;
            String sendTime = "";
            String userName = "";
            String headPath = "";

            if (jsonObject.containsKey("MeetingNo")){
                meetingNo = jsonObject.getLongValue("MeetingNo");
            }
            if (jsonObject.containsKey("MeetingId")){
                meetingId = jsonObject.getString("MeetingId");
            }
            if (jsonObject.containsKey("Action")){
                action = jsonObject.getIntValue("Action");
            }
            if (jsonObject.containsKey("Topic")){
                topic = jsonObject.getString("Topic");
            }
            if (jsonObject.containsKey("Id")){
                ids = jsonObject.getString("Id");
            }
            if (jsonObject.containsKey("StartTime")){
                startTime = jsonObject.getString("StartTime");
            }
            if (jsonObject.containsKey("MeetingType")){
                meetingType = jsonObject.getIntValue("MeetingType");
            }
            if (jsonObject.containsKey("SendTime")){
                sendTime = jsonObject.getString("SendTime");
            }
            if (jsonObject.containsKey("UserName")){
                userName = jsonObject.getString("UserName");
            }
            if (jsonObject.containsKey("HeadPath")){
                headPath = jsonObject.getString("HeadPath");
            }

            InviteMeeting inviteMeeting = new InviteMeeting();
            inviteMeeting.setAction(action);
            inviteMeeting.setIds(ids);
            inviteMeeting.setMeetingId(meetingId);
            inviteMeeting.setMeetingNo(meetingNo);
            inviteMeeting.setMeetingType(meetingType);
            inviteMeeting.setStartTime(startTime);
            inviteMeeting.setTopic(topic);
            inviteMeeting.setSendTime(sendTime);
            inviteMeeting.setUserName(userName);
            inviteMeeting.setHeadPath(headPath);
            return inviteMeeting;

        }catch (Exception e){

            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds one SipDeviceInfo per object in Devices, each stamped with the message's shared
     * MeetingNo and SendTime. For example, {"MeetingNo":7,"Devices":[{"IP":"a"},{"DeviceType":2}]}
     * gives two entries, both with meeting 7 and SendTime "": type 0 with IP "a", and type 2 with
     * IP "". Input rejected by StringUtil.isEmptyOrNull or a parse error gives null; a message
     * without Devices gives an empty list.
     */
    private List<SipDeviceInfo> parseSipInfo(String content){

        Log.e("Huanxin：","parseSipInfo():");

        if (StringUtil.isEmptyOrNull(content)){
            return null;
        }

        try {
            JSONObject json = new JSONObject(content);

            if (json == null){
                return null;
            }

            List<SipDeviceInfo> deviceInfoList = new ArrayList<SipDeviceInfo>();

            long meetingNo = 0l;
            String sendTime = "";

            if(json.has("MeetingNo")){
                meetingNo = json.getLong("MeetingNo");
            }

            if(json.has("SendTime")){
                sendTime = json.getString("SendTime");
            }

            if (json.has("Devices")){
                JSONArray devices = json.getJSONArray("Devices");

                if (devices != null){
                    for (int i=0; i<devices.length(); i++){
                        // getJSONObject throws when an element is not an object, and that drops
                        // the whole list and returns null.
                        JSONObject deviceInfo = devices.getJSONObject(i);
                        int deviceType = 0;
                        String ip = "";

                        if (deviceInfo != null){

                            if (deviceInfo.has("DeviceType")){
                                deviceType = deviceInfo.getInt("DeviceType");
                            }
                            if (deviceInfo.has("IP")){
                                ip = deviceInfo.getString("IP");
                            }

                            SipDeviceInfo sipDeviceInfo = new SipDeviceInfo();
                            sipDeviceInfo.setMeetingNo(meetingNo);
                            sipDeviceInfo.setSendTime(sendTime);
                            sipDeviceInfo.setDeviceType(deviceType);
                            sipDeviceInfo.setIp(ip);
                            deviceInfoList.add(sipDeviceInfo);
                        }
                    }
                }
            }
            return deviceInfoList;
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }



    /**
     * Shared by both login paths. The listener from the latest call receives every result,
     * including results of requests still running from earlier calls.
     */
    YSXLoginResultListener mYsxLoginResultListener;

    /**
     * Returns at once. The outcome reaches resultListener later from getUser's HTTP callback, and
     * on success the Zoom login is started after that.
     */
    public void loginTask(String userAccount,String userPassword,String appkey,String appsecret,YSXLoginResultListener resultListener){

        mYsxLoginResultListener = resultListener;
        getUser(userAccount,userPassword,appkey,appsecret);

    }

    /**
     * Password login request. The Sign field is MD5(MD5(appkey + "Android" + account + password) +
     * appsecret), using the digests exactly as Sign.getMD5Str returns them; getUserByToken
     * lowercases them, this method does not. The OS field joins release, model and brand with "|":
     * release 9, model M and brand B give "9|M|B".
     */
    private void getUser(String userAccount,String userPassword,String appkey ,String appsecret){

        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("Mobile",userAccount)
                .add("Password",userPassword)
                .add("Device","Android")
                .add("APIKey",appkey)
                .add("Version", VERSIONNAME)
                .add("OS", android.os.Build.VERSION.RELEASE+"|"+ android.os.Build.MODEL+"|"+Build.BRAND)
                .add("Sign", Sign.getMD5Str(Sign.getMD5Str(appkey+"Android"+userAccount+userPassword)+appsecret))
                .build();
        final Request request = new Request.Builder()
                .url(accountUrl("/user/loginByPwd"))
                .post(formBody)
                .build();
        // enqueue sends the request asynchronously, so the listener is called on the HTTP client's
        // callback thread, not the caller's. Callers that update the UI must switch threads
        // themselves.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is reported as code 9 with the exception's message.
                mYsxLoginResultListener.onLoginResult(new LoginResult(9,e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String body = response.body().string();

                Log.e("getUserbody","response length: "+body.length());

                try {
                    org.json.JSONObject josnObject = new org.json.JSONObject(body);
                    // Code 0 means success. Any other code is passed on with the server's Message
                    // text, and no user is stored.
                    int code = josnObject.getInt("Code");
                    if (code!=0){
                        mYsxLoginResultListener.onLoginResult(new LoginResult(josnObject.getInt("Code"),josnObject.getString("Message")));
                        return;
                    }
                    // A missing Data key throws JSONException, which is reported as code 9 in the
                    // same way as a malformed body.
                    org.json.JSONObject jsonObject = (org.json.JSONObject) josnObject
                            .get("Data");
                    mYSXUser = parseUser(jsonObject);

                    // sdkLogin reports the final result to the login listener, and it runs on this
                    // callback thread.
                    sdkLogin(mYSXUser.getUserId(),mYSXUser.getEnterpriseId());
                } catch (JSONException e) {
                    e.printStackTrace();
                    mYsxLoginResultListener.onLoginResult(new LoginResult(9,e.getMessage()));
                }

            }
        });

    }

    /**
     * Logs out of Zoom first, whatever the local state. Only when a user is known does it also
     * post an offline notice with the saved token and user id; both the response and any failure
     * of that request are ignored. mYSXUser is not cleared, so getYSXuser still returns the last
     * user after logout.
     */
    public void sdkLogout(){
        zmlogout();

        if(mYSXUser == null)
            return ;

        OkHttpClient client = new OkHttpClient();
        FormBody formBody = new FormBody.Builder()
                .add("Ticket",mYSXUser.getToken())
                .add("UserId", mYSXUser.getUserId())
                .add("Device","Android")
                .add("Token","Token")
                .build();
        final Request request = new Request.Builder()
                .url(accountUrl("/user/offline"))
                .post(formBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

            }
        });

    }

    /**
     * Same flow as loginTask but authenticates with a token. getUserByToken reads mContext, so
     * initSDK must have stored a context first.
     */
    public void loginByToken(String token,String appkey,String appsecret,YSXLoginResultListener resultListener){
        mYsxLoginResultListener = resultListener;
        getUserByToken(token,appkey, appsecret);

    }

    private void getUserByToken(String token,String appkey ,String appsecret){

        // Lang is the toString of the context's locale, for example "en_US".
        String lang = mContext.getResources().getConfiguration().locale.toString();
        OkHttpClient client = new OkHttpClient();
        // Differs from the password login: the inner digest also covers VERSIONNAME and both
        // digests are lowercased, giving lower(MD5(lower(MD5(appkey + "Android" + token +
        // VERSIONNAME)) + appsecret)).
        String sign = Sign.getMD5Str(Sign.getMD5Str(appkey+"Android"+token+VERSIONNAME).toLowerCase()+appsecret).toLowerCase();
        FormBody formBody = new FormBody.Builder()
                .add("Token",token)
                .add("Device","Android")
                .add("Version", VERSIONNAME)
                .add("APIKey",appkey)
                .add("Lang",lang)
                .add("OS", android.os.Build.VERSION.RELEASE+"|"+ android.os.Build.MODEL+"|"+Build.BRAND)
                .add("Sign", sign)
                .build();
        final Request request = new Request.Builder()
                .url(accountUrl("/user/loginByToken"))
                .post(formBody)
                .build();

        // Response handling mirrors getUser: a transport failure or bad JSON gives code 9, a
        // non-zero Code is passed on, and success parses Data and continues in sdkLogin.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mYsxLoginResultListener.onLoginResult(new LoginResult(9,e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String body = response.body().string();

                Log.e("getUserbody","response length: "+body.length());

                try {
                    org.json.JSONObject json = new org.json.JSONObject(body);
                    int code = json.getInt("Code");
                    if (code!=0){
                        mYsxLoginResultListener.onLoginResult(new LoginResult(json.getInt("Code"),json.getString("Message")));
                        return;
                    }
                    org.json.JSONObject jsonObject = (org.json.JSONObject) json
                            .get("Data");
                    mYSXUser = parseUser(jsonObject);

                    sdkLogin(mYSXUser.getUserId(),mYSXUser.getEnterpriseId());
                } catch (JSONException e) {
                    e.printStackTrace();
                    mYsxLoginResultListener.onLoginResult(new LoginResult(9,e.getMessage()));
                }

            }
        });

    }

    /**
     * Reports to the login listener and starts the Zoom login; both callers pass the user id as
     * mobile. Returns 1 when the SDK is not initialized, without calling the listener; 6 after
     * reporting an invalid email or password; otherwise the value of PTApp.loginZoom. Success code
     * 0 with the user's token is reported before loginZoom runs, so it only means the account
     * service accepted the user. Zoom's own result arrives later through onZoomSDKLoginResult.
     */
    private int sdkLogin(String mobile,String Enterpriseid){

        // The meeting password is derived from the user id and enterprise id
        String password = Sign.getMD5Str(mobile+Enterpriseid).substring(0,20);
        // Only the first 20 characters of the digest are kept, so Sign.getMD5Str must return at
        // least 20 characters or substring throws. The same pair of ids always yields the same
        // password.
        if(!StringUtil.isEmptyOrNull(password)){
            mAImPwd = password.toLowerCase();
        }

        if (!isInitialized()){
            return 1;
        }

        // The check reads the stored mYSXUser, so it relies on parseUser having returned a user.
        // The log shows only the email's length and whether the password is empty.
        if(mYSXUser.getEmail() == null || mYSXUser.getEmail().length() == 0
                || mAImPwd == null || mAImPwd.length() == 0){
            Log.e(TAG,"illegal email or password. email: " + (mYSXUser.getEmail() == null ? 0 : mYSXUser.getEmail().length()) + ", password empty: " + (mAImPwd == null || mAImPwd.length() == 0));
            mYsxLoginResultListener.onLoginResult(new LoginResult(6,"无效的邮箱或密码",mYSXUser.getToken()));
            return 6;
        }

        LoginResult loginResult = new LoginResult(0,"成功",mYSXUser.getToken());

        mYsxLoginResultListener.onLoginResult(loginResult);

        return PTApp.getInstance().loginZoom(mYSXUser.getEmail(), mAImPwd, true);
    }


    /**
     * Address of the platform's account service: string resource ysx_api_url, which the system property
     * ysx.api_url overrides (as app_base_url / app.base_url)
     */
    private String accountUrl(String path) {
        // Requires mContext, which initSDK sets. The path is appended with no handling of
        // separators, so a base ending in "/" gives a double slash before paths such as
        // "/user/offline".
        return System.getProperty("ysx.api_url", mContext.getString(com.dallavan.hlwyy.pub.R.string.ysx_api_url)) + path;
    }

    /**
     * The user from the last successful login response: null before one arrives, and not cleared
     * by sdkLogout.
     */
    public YSXUser getYSXuser(){

        return mYSXUser;
    }

    /**
     * Ignores the context and always returns SDKVERSION.
     */
    public String getVersion(Context context) {
        return SDKVERSION;
    }

    private static class TrustAllManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType)
                throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return null;
        }
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    @SuppressLint("TrulyRandom")
    private static SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;

        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, null,
                    new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
        }

        return ssfFactory;
    }

    private PowerManager.WakeLock wl = null;
    private boolean enableKeyguard = true;
}
