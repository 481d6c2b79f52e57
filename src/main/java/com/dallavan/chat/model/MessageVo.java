/*
 * Holds one chat-history record parsed from a server payload and turns it into a Hyphenate
 * EMMessage for text, image or voice. Each create method starts from createCommonMessage, which
 * sets direction and chat type by comparing from with the given user ID, and then reads only the
 * first body of payload. The image and voice builders download the body URL on a worker thread
 * into a per-user folder from getVoiceLocalPath. They poll the mIsDownLoadSuccess flag until the
 * thread sets it or ends, and reset it after a success. The fields are parcelled in a fixed order
 * for passing between Android components.
 */
package com.dallavan.chat.model;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.fastjson.JSON;
import com.dallavan.chat.model.ext.ExtVo;
import com.dallavan.common.arouter.IAppService;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;

public class MessageVo implements Parcelable {
    public String msg_id;//消息id
    public String to;
    public long timestamp;
    /**
     * The builders below read only bodies.get(0); ext is a JSON string that createTextMsg parses
     * into ExtVo.
     */
    public PlayLoadVo payload;
    public String from;
    public String chat_type;//聊天类型：群聊【groupchat】
    /**
     * Not read when building messages; createCommonMessage works out direction from from instead.
     */
    public String direction;//消息方向
    /**
     * Written by downloadFile on the worker thread and read by the polling loops; it is not
     * parcelled, so a copy rebuilt from a Parcel starts with false.
     */
    private boolean mIsDownLoadSuccess;//是否下载成功
    public MessageVo(){

    }
    /**
     * Returns the type of the first body only, or null when payload is null or its body list is
     * null or empty.
     */
    public String getMsgType() {
        if (payload == null) {
            return null;
        }
        if (payload.bodies == null || payload.bodies.size() == 0) {
            return null;
        }
        return payload.bodies.get(0).type;
    }

    /**
     * Builds a text message from the first body's msg, then copies a non-empty payload.ext into
     * message attributes; a null first body returns at once and skips the ext step, while an empty
     * body list still processes ext.
     */
    public EMMessage createTextMsg(String userID){
        EMMessage message = createCommonMessage(userID, EMMessage.Type.TXT);
        if (payload != null) {
            if (payload.bodies != null && payload.bodies.size() > 0) {
                BodyVo body = payload.bodies.get(0);
                if (body == null) return message;
                //消息内容
                EMTextMessageBody body1 = new EMTextMessageBody(body.msg);
                message.addBody(body1);
            }
            //扩展字段
            if (!TextUtils.isEmpty(payload.ext)) {
                // If fastjson yields null, the message keeps its body but gets no attributes.
                ExtVo ext = JSON.parseObject(payload.ext, ExtVo.class);
                if (ext == null) return message;
                if (ext.visibleUserName != null && ext.visibleUserName.size() > 0) {
                    // Added only when the list is non-empty, converted to an org.json JSONArray;
                    // for example ["a","b"] becomes a two-element array attribute.
                    JSONArray array = new JSONArray();
                    for (String name : ext.visibleUserName) {
                        array.put(name);
                    }
                    message.setAttribute("visibleUserName", array);
                }
                // These three are set whenever ext parsed, even at their defaults; a displayStyle
                // of 0 matches none of ExtVo's style checks.
                message.setAttribute("displayStyle", ext.displayStyle);
                message.setAttribute("contentType", ext.contentType);
                message.setAttribute("details", ext.details);
            }
        }
        return message;
    }
    /**
     * Downloads the first body's url to <folder><currentTimeMillis>.jpg, blocks the caller until
     * that ends, then attaches the file; a null body, a null folder or an unfinished download
     * returns the message without a body.
     */
    public EMMessage createImgMsg(String userID){
        EMMessage message = createCommonMessage(userID, EMMessage.Type.IMAGE);
        if (payload != null && payload.bodies != null && payload.bodies.size() > 0) {
            BodyVo body = payload.bodies.get(0);
            if (body == null) return message;
            //消息内容
            String localPath = getVoiceLocalPath(userID, to);
            if (localPath == null) return message;
            // For example folder .../files/u1/d1/ and a clock of 12345 give
            // .../files/u1/d1/12345.jpg.
            String savePath = localPath + System.currentTimeMillis() + ".jpg";
            Thread downloadThread = new Thread(() -> downloadFile(body.url, savePath));
            downloadThread.start();
            //等待下载完成，再继续，同步
            while (!mIsDownLoadSuccess && downloadThread.isAlive()) {
                SystemClock.sleep(100);
            }
            if (!mIsDownLoadSuccess) return message;
            // Reset so a later image or voice build on this object does not see this success.
            mIsDownLoadSuccess = false;
            // The same downloaded file is passed as both the image and its thumbnail.
            EMImageMessageBody body1 = new EMImageMessageBody(new File(savePath), new File(savePath));
            message.addBody(body1);
        }
        return message;
    }

    /**
     * Same download-and-wait flow as createImgMsg, saving to an .amr file and passing body.length
     * as the voice length.
     */
    public EMMessage createVoiceMsg(String userID){
        EMMessage message = createCommonMessage(userID, EMMessage.Type.VOICE);
        if (payload != null && payload.bodies != null && payload.bodies.size() > 0) {
            BodyVo body = payload.bodies.get(0);
            if (body == null) return message;
            //消息内容，本地文件
            if (getVoiceLocalPath(userID, to) == null) return message;
            // getVoiceLocalPath is called again here; it builds the same path, and the folder
            // already exists from the first call.
            String savePath = getVoiceLocalPath(userID, to) + System.currentTimeMillis() + ".amr";
            Thread downloadThread = new Thread(() -> downloadFile(body.url, savePath));
            downloadThread.start();
            //等待下载完成，再继续，同步
            while (!mIsDownLoadSuccess && downloadThread.isAlive()) {
                SystemClock.sleep(100);
            }
            if (!mIsDownLoadSuccess) return message;
            mIsDownLoadSuccess = false;
            EMVoiceMessageBody body1 = new EMVoiceMessageBody(new File(savePath), body.length);
            message.addBody(body1);
        }
        return message;
    }

    /**
     * Fills the fields every builder shares; from and chat_type must be non-null or equals throws
     * NullPointerException. A record whose from equals userID becomes an outgoing SEND message,
     * any other becomes RECEIVE, and only the exact string groupchat maps to GroupChat.
     */
    private EMMessage createCommonMessage(String userID, EMMessage.Type type){
        EMMessage message;
        if (from.equals(userID)) {
            message = EMMessage.createSendMessage(type);
        } else {
            message = EMMessage.createReceiveMessage(type);
        }
        message.setStatus(EMMessage.Status.SUCCESS);//设置消息状态为发送成功
        //消息id
        message.setMsgId(msg_id);
        //消息时间
        message.setMsgTime(timestamp);
        //消息方向
        message.setDirection(from.equals(userID) ? EMMessage.Direct.SEND : EMMessage.Direct.RECEIVE);
        //接收者
        message.setTo(to);
        //发送者
        message.setFrom(from);
        //消息类型
        message.setChatType(chat_type.equals("groupchat") ? EMMessage.ChatType.GroupChat : EMMessage.ChatType.Chat);
        return message;
    }

    /**
     * Builds <external storage>/Android/data/<token from IAppService>/files/<userID>/<doctorID>/
     * with a trailing slash, creating it if missing. It returns null when the folder resolves
     * outside the files folder or cannot be created; the image builder uses it as well.
     */
    private String getVoiceLocalPath(String userID, String doctorID) {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        sb.append("/Android/data/");
        sb.append(ARouter.getInstance().navigation(IAppService.class).getToken());
        sb.append("/files/");
        String basePath = sb.toString();
        sb.append(userID);
        sb.append("/");
        sb.append(doctorID);
        sb.append("/");
        File file = new File(sb.toString());
        // Rejects IDs such as "../x" that would move the canonical path out of basePath.
        if (!isInsideFolder(new File(basePath), file)) {
            return null;
        }
        if (!file.exists()) {
            // A false result from mkdirs means creation failed, so null is returned and the caller
            // adds no body.
            if (file.mkdirs()) {
                return sb.toString();
            }
            return null;
        }
        return sb.toString();
    }

    /**
     * Appends a separator to both canonical paths, so /a/files2 is not taken as inside /a/files,
     * while the base itself counts as inside; an IOException while resolving returns false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            String filePath = file.getCanonicalPath() + File.separator;
            return filePath.startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs on the worker thread started by a builder and streams the response into savePath in
     * 1024-byte chunks. It sets mIsDownLoadSuccess only after the whole body is written; an
     * IOException is just logged, leaving the flag false.
     */
    private void downloadFile(String url, String savePath) {
        OkHttpClient httpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        InputStream is = null;
        FileOutputStream os = null;
        try {
            Response response = httpClient.newCall(request).execute();
            // An error status leaves the flag unset, so the error page is not taken for the file.
            if (!response.isSuccessful()) {
                response.close();
                return;
            }
            ResponseBody responseBody = response.body();
            // A null body returns without setting the flag, so the waiting loop ends when this
            // thread exits.
            if (responseBody == null) return;
            is = responseBody.byteStream();
            File file = new File(savePath);
            os = new FileOutputStream(file);
            byte[] bytes = new byte[1024];
            int len = 0;
            while ((len = is.read(bytes)) != -1) {
                os.write(bytes, 0, len);
            }
            responseBody.close();
            mIsDownLoadSuccess = true;//下载成功
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // The streams are closed here whether the copy finished or threw.
            try {
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.msg_id);
        dest.writeString(this.to);
        dest.writeLong(this.timestamp);
        dest.writeParcelable(this.payload, flags);
        dest.writeString(this.from);
        dest.writeString(this.chat_type);
        dest.writeString(this.direction);
    }

    /**
     * Reads in the order writeToParcel wrote; payload uses PlayLoadVo's class loader to find its
     * Creator.
     */
    protected MessageVo(Parcel in) {
        this.msg_id = in.readString();
        this.to = in.readString();
        this.timestamp = in.readLong();
        this.payload = in.readParcelable(PlayLoadVo.class.getClassLoader());
        this.from = in.readString();
        this.chat_type = in.readString();
        this.direction = in.readString();
    }

    /**
     * Android looks this up by the name CREATOR to rebuild MessageVo objects and arrays from a
     * Parcel.
     */
    public static final Creator<MessageVo> CREATOR = new Creator<MessageVo>() {
        @Override
        public MessageVo createFromParcel(Parcel source) {
            return new MessageVo(source);
        }

        @Override
        public MessageVo[] newArray(int size) {
            return new MessageVo[size];
        }
    };
}
