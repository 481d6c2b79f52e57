/*
 * Downloads up to 40 group chat messages from the server and stores them through EMClient's chat
 * manager. getChatRecordfromService shows a loading dialog, sends the request with the group id,
 * parses a JSON array of MessageVo and passes it to saveMsgToLocal. saveMsgToLocal builds an
 * image, text or voice message for each entry using the given user id. The dialog is dismissed on
 * failure, on an empty list and after saving; cancelTask stops the request.
 */
package com.dallavan.chat.helper;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.activity.BaseLoadingActivity;
import com.dallavan.baselib.util.ToastUtils;
import com.dallavan.chat.model.MessageVo;
import com.dallavan.common.network.ApiRequest;
import com.dallavan.common.network.RequestCanceller;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 获取历史聊天记录工具类
 */
public class ChatRecordHelper {

    private BaseLoadingActivity mActivity;

    public ChatRecordHelper(BaseLoadingActivity activity) {
        this.mActivity = activity;
    }


    public void getChatRecordfromService(final String userId, String groupId) {
        mActivity.showLoadingDialog("聊天记录加载中...");
        // The request is created on the first call and reused afterwards.
        if (mNetworkTask == null) {
            mNetworkTask = new ApiRequest();
        }
        mNetworkTask.setUrl("auth/easemobChatMessages/getEasemobChatMessages")
                .addParam("fromUserId", "")
                .addParam("", "")
                .addIntParam("total", 40)
                .addParam("msgId", "")
                .addParam("timestamp", "")
                .addParam("chatType", "groupchat")
                .addParam("groupId", groupId)
                .setSuccessListener((statusCode, content, message) -> {
                    List<MessageVo> messageVos = JSON.parseArray(content, MessageVo.class);
                    // A null or empty list shows a toast and dismisses the dialog without saving
                    // anything.
                    if (messageVos != null && messageVos.size() != 0) {
                        saveMsgToLocal(messageVos, userId);
                    } else {
                        ToastUtils.showLongToast("");
                        mActivity.dismissLoadingDialog();
                    }

                })
                .setFailListener((statusCode, msg) -> {
                    ToastUtils.showLongToast(msg);
                    mActivity.dismissLoadingDialog();
                })
                .get();
    }


    private ApiRequest mNetworkTask;

    /**
     * 取消请求任务
     */
    public void cancelTask() {
        RequestCanceller.cancel(mNetworkTask);
    }


    /**
     * 保存聊天记录到本地
     */
    private void saveMsgToLocal(List<MessageVo> messageVos, String userId) {
        for (MessageVo messageVo : messageVos) {
            EMMessage message = null;
            // Types other than img, txt and audio, and builders that return null, leave message
            // null, and the entry is skipped.
            switch (messageVo.getMsgType()) {
                case "img":
                    message = messageVo.createImgMsg(userId);
                    break;
                case "txt":
                    message = messageVo.createTextMsg(userId);
                    break;
                case "audio":
                    message = messageVo.createVoiceMsg(userId);
                    break;
            }
            if (message == null)
                continue;
            EMClient.getInstance().chatManager().saveMessage(message);
        }
        // Runs once after the whole loop, so the dialog stays up until every message has been
        // stored.
        mActivity.dismissLoadingDialog();
    }
}
