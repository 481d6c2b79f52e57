/*
 * Sets up the Hyphenate chat SDK through its EaseUI layer and attaches this app's handlers to it.
 * initHuanXin is the single entry point and must run before any chat use. It passes the client
 * options to EaseUI, and only when that init returns true does it set the avatar shape, the
 * profile provider, the connection listener and the message listener. The profile provider reads
 * ChatUserVo objects that were cached in SpHelper under each username. Disconnect codes become log
 * reasons, and code 206 also posts an SSOLoginEvent. Recalled messages are replaced in local
 * history by a saved text notice.
 */
package com.dallavan.chat.helper;

import android.content.Context;

import com.dallavan.baselib.event.Event;
import com.dallavan.baselib.util.ResourceUtils;
import com.dallavan.baselib.util.SpHelper;
import com.dallavan.chat.R;
import com.dallavan.chat.model.ext.ExtVo;
import com.dallavan.common.UserSession;
import com.dallavan.common.log.LogUtils;
import com.dallavan.common.model.ChatUserVo;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.easeui.EaseUI;
import com.hyphenate.easeui.domain.EaseAvatarOptions;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.model.EaseAtMessageHelper;
import com.hyphenate.util.EMLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class HuanXinHelper {


    /**
     * Lazily created singleton; getInstance is synchronized, so concurrent first calls still
     * produce one instance.
     */
    private static HuanXinHelper instance = null;

    public static synchronized HuanXinHelper getInstance() {
        if (instance == null) {
            instance = new HuanXinHelper();
        }
        return instance;
    }

    /**
     * Everything after the init call depends on its boolean result: when EaseUI init returns
     * false, no avatar options, provider or listeners are attached by this call.
     */
    public void initHuanXin(Context context) {
        if (EaseUI.getInstance().init(context, getEMOptions())) {
            EMClient.getInstance().setDebugMode(false);

            setCircleAvatar();
            setUserProfileProvider();

            addConnectionListener();

            // 注册消息事件监听
            registerMessageListener();
        }
    }

    /**
     * Invitations are not auto-accepted, read acknowledgements are requested and delivery
     * acknowledgements are turned off.
     */
    private EMOptions getEMOptions() {
        EMOptions options = new EMOptions();
        options.setAcceptInvitationAlways(false);
        options.setRequireAck(true);
        options.setRequireDeliveryAck(false);
        return options;
    }

    private void setCircleAvatar() {
        EaseAvatarOptions avatarOptions = new EaseAvatarOptions();
        avatarOptions.setAvatarShape(1);
        EaseUI.getInstance().setAvatarOptions(avatarOptions);
    }

    private void setUserProfileProvider() {
        EaseUI.getInstance().setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                // Starts from the bare username; avatar and nickname are filled only when a
                // ChatUserVo was stored in SpHelper under that same username key, otherwise the
                // user shows with the username alone.
                EaseUser user = new EaseUser(username);
                ChatUserVo chatUserVo = SpHelper.getInstance().getObject(username, ChatUserVo.class);
                if (chatUserVo != null) {
                    user.setAvatar(chatUserVo.avatar);
                    user.setNickname(chatUserVo.nickName);
                }
                return user;
            }
        });
    }

    /**
     * 设置连接监听
     */
    private void addConnectionListener() {
        EMClient.getInstance().addConnectionListener(new EMConnectionListener() {

            @Override
            public void onDisconnected(int errorCode) {
                // Codes not matched below keep this initial reason and are only logged.
                String reason = "";
                if (errorCode == 207) {
                    reason = "account_removed";
                } else if (errorCode == 206) {
                    // 206 is the only code that reaches other components: the localized conflict
                    // text travels as the payload of an Event named SSOLoginEvent for EventBus
                    // subscribers.
                    reason = ResourceUtils.getString(R.string.common_account_conflict);
                    // 发送退出登录事件
                    EventBus.getDefault().post(new Event("SSOLoginEvent", reason));
                    // Logs whether the client still counts as logged in at the moment of the
                    // conflict.
                    LogUtils.error("TAG", EMClient.getInstance().isLoggedInBefore() + "");
                } else if (errorCode == 305) {
                    reason = "user_forbidden";
                } else if (errorCode == 216) {
                    reason = "kicked_by_change_password";
                } else if (errorCode == 217) {
                    reason = "kicked_by_another_device";
                }
                LogUtils.error("TAG", reason);
            }

            @Override
            public void onConnected() {
            }
        });
    }

    /**
     * 消息监听
     */
    protected void registerMessageListener() {
        EMMessageListener messageListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    // Only text messages are inspected, and the ext data is passed on only when
                    // both it and the current session's chat user are non-null.
                    if (message.getType() == EMMessage.Type.TXT) {
                        ExtVo extVo = ExtMsgUtil.getExtVo(message);
                        ChatUserVo userVo = UserSession.getChatUserVo();
                        if (extVo != null && userVo != null) {
                            extVo.containsVisibleUser(userVo.userName);
                        }
                    }
                }
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
                for (EMMessage message : messages) {
                    EMLog.d("TAG", "receive command message");
                    //get message body
                    EMCmdMessageBody cmdMsgBody = (EMCmdMessageBody) message.getBody();
                    final String action = cmdMsgBody.action();//获取自定义action
                    EMLog.d("TAG", String.format("Command：action:%s,message:%s", action, message.toString()));
                }
            }

            @Override
            public void onMessageRead(List<EMMessage> messages) {
            }

            @Override
            public void onMessageDelivered(List<EMMessage> messages) {
            }

            @Override
            public void onMessageRecalled(List<EMMessage> messages) {
                for (EMMessage msg : messages) {
                    // A recalled group message that mentioned the current user clears that group's
                    // @-me marker, keyed by the recipient, which for group chat is the group id.
                    if (msg.getChatType() == EMMessage.ChatType.GroupChat && EaseAtMessageHelper.get().isAtMeMsg(msg)) {
                        EaseAtMessageHelper.get().removeAtMeGroup(msg.getTo());
                    }
                    // Builds an incoming text message whose body reads "<sender> recalled a
                    // message", standing in for the recalled one in the conversation.
                    EMMessage msgNotification = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
                    EMTextMessageBody txtBody = new EMTextMessageBody(String.format("%1$s 撤回了一条消息", msg.getFrom()));
                    msgNotification.addBody(txtBody);
                    msgNotification.setFrom(msg.getFrom());
                    msgNotification.setTo(msg.getTo());
                    msgNotification.setUnread(false);
                    // Both server and local time copy the recalled message's send time, so the
                    // notice sorts where the original sat.
                    msgNotification.setMsgTime(msg.getMsgTime());
                    msgNotification.setLocalTime(msg.getMsgTime());
                    msgNotification.setChatType(msg.getChatType());
                    // The message_recall attribute lets display code tell this notice apart from
                    // ordinary text messages.
                    msgNotification.setAttribute("message_recall", true);
                    msgNotification.setStatus(EMMessage.Status.SUCCESS);
                    // Marked read and successful, then stored through the chat manager's
                    // saveMessage rather than sent.
                    EMClient.getInstance().chatManager().saveMessage(msgNotification);
                }
            }

            @Override
            public void onMessageChanged(EMMessage message, Object change) {
                EMLog.d("TAG", "change:");
                EMLog.d("TAG", "change:" + change);
            }
        };

        EMClient.getInstance().chatManager().addMessageListener(messageListener);
    }
}
