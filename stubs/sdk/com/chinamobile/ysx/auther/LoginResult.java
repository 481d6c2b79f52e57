/*
 * Stand-in for the YSX (China Mobile) meeting SDK, which no registry here serves; written from its callers
 * (YSXSdk.java, db/DBOpenHelper.java, video_ysx/YsxVideoService), not from the SDK. The result of a login: a code (0 = ok), a message and, once logged in, the user's SDK token.
 */
package com.chinamobile.ysx.auther;

public class LoginResult {
    private final int code;
    private final String message;
    private final String sdktoken;

    public LoginResult(int code, String message) {
        this(code, message, null);
    }

    public LoginResult(int code, String message, String sdktoken) {
        this.code = code;
        this.message = message;
        this.sdktoken = sdktoken;
    }

    public String getMessage() {
        return message;
    }

    public String getSdktoken() {
        return sdktoken;
    }
}
