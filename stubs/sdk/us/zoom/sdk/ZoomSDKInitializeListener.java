/*
 * Stand-in for the Zoom meeting SDK that the YSX SDK wraps (neither is served here); written from its only caller,
 * com/chinamobile/ysx/YSXSdk.java, not from the SDK.
 */
package us.zoom.sdk;

public interface ZoomSDKInitializeListener {
    /**
     * internalErrorCode always 0 here.
     */
    void onZoomSDKInitializeResult(int errorCode, int internalErrorCode);
}
