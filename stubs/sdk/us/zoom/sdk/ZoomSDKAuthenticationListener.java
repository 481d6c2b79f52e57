/*
 * Stand-in for the Zoom meeting SDK that the YSX SDK wraps (neither is served here); written from its only caller,
 * com/chinamobile/ysx/YSXSdk.java, not from the SDK.
 */
package us.zoom.sdk;

public interface ZoomSDKAuthenticationListener {
    void onZoomSDKLoginResult(long result);

    void onZoomSDKLogoutResult(long result);

    /**
     * Never fired by this ZoomSDK.
     */
    void onZoomIdentityExpired();
}
