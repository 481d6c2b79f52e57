/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.EaseChatInputMenu;
import com.hyphenate.easeui.widget.EaseChatMessageList;
import com.hyphenate.easeui.widget.chatrow.EaseCustomChatRowProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The chat screen of one conversation (arguments "userId": the user or group, "chatType": 1 one-to-one, 2 group,
 * 3 room). The subclass's view holds the message list (id message_list) and the input menu (id input_menu); the
 * messages show through the helper's row provider; typed text, a picture picked through the platform's picker and a
 * recording of the voice button are sent to the conversation. While the screen is shown it listens to the chat
 * client's messages.
 */
public class EaseChatFragment extends Fragment implements EMMessageListener {
    private static final int CHATTYPE_GROUP = 2;
    private static final int CHATTYPE_CHATROOM = 3;
    /** The extend menu's picture item, and the request of its picker. */
    private static final int ITEM_PICTURE = 2;
    private static final int REQUEST_CODE_LOCAL = 3;

    protected String toChatUsername;
    private int chatType;
    protected EMConversation conversation;
    protected EaseChatMessageList messageList;
    protected EaseChatInputMenu inputMenu;
    private EaseChatFragmentHelper chatFragmentHelper;

    /** What the app adds to the chat screen: message attributes, taps, and its own rows. */
    public interface EaseChatFragmentHelper {
        void onSetMessageAttributes(EMMessage message);

        void onEnterToChatDetails();

        void onAvatarClick(String username);

        void onAvatarLongClick(String username);

        /** True when the tap was handled; else the row's presenter takes it. */
        boolean onMessageBubbleClick(EMMessage message);

        void onMessageBubbleLongClick(EMMessage message);

        boolean onExtendMenuItemClick(int itemId, View view);

        EaseCustomChatRowProvider onSetCustomChatRowProvider();
    }

    public void setChatFragmentHelper(EaseChatFragmentHelper chatFragmentHelper) {
        this.chatFragmentHelper = chatFragmentHelper;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        chatType = getArguments().getInt("chatType", 1);
        toChatUsername = getArguments().getString("userId");
        initView();
        setUpView();
    }

    protected void initView() {
        View view = getView();
        messageList = view.findViewById(getResources().getIdentifier("message_list", "id", view.getContext().getPackageName()));
        inputMenu = view.findViewById(getResources().getIdentifier("input_menu", "id", view.getContext().getPackageName()));
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
            }

            @Override
            public void onPictureClick(View view) {
                if (chatFragmentHelper == null || !chatFragmentHelper.onExtendMenuItemClick(ITEM_PICTURE, view)) {
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_CODE_LOCAL);
                }
            }

            @Override
            public void onVoiceRecorded(String filePath, int seconds) {
                sendMessage(EMMessage.createVoiceSendMessage(filePath, seconds, toChatUsername));
            }
        });
    }

    protected void setUpView() {
        // For a chat room the screen doesn't join the room first, as EaseUI's chat screen does.
        conversation = EMClient.getInstance().chatManager().getConversation(toChatUsername, true);
        messageList.init(conversation, chatFragmentHelper == null ? null : chatFragmentHelper.onSetCustomChatRowProvider(),
                chatFragmentHelper);
        messageList.refreshSelectLast();
    }

    /** The picked picture (the platform's picker): a copy of it is sent. */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_LOCAL || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The picked picture is copied into the app's files folder and the copy is sent; EaseUI
        // sends the picked file from where it is and shows a notice when it can't be found,
        // whereas a failed copy here sends nothing and says nothing.
        File picture = new File(getContext().getFilesDir(), "image/" + System.currentTimeMillis() + ".jpg");
        picture.getParentFile().mkdirs();
        try (InputStream in = getContext().getContentResolver().openInputStream(data.getData());
             OutputStream out = new FileOutputStream(picture)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            return;
        }
        sendMessage(EMMessage.createImageSendMessage(picture.getPath(), false, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        if (chatType == CHATTYPE_GROUP) {
            message.setChatType(EMMessage.ChatType.GroupChat);
        } else if (chatType == CHATTYPE_CHATROOM) {
            message.setChatType(EMMessage.ChatType.ChatRoom);
        }
        if (chatFragmentHelper != null) {
            chatFragmentHelper.onSetMessageAttributes(message);
        }
        EMClient.getInstance().chatManager().sendMessage(message);
        messageList.refreshSelectLast();
    }

    @Override
    public void onResume() {
        super.onResume();
        EMClient.getInstance().chatManager().addMessageListener(this);
        messageList.refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        EMClient.getInstance().chatManager().removeMessageListener(this);
    }

    @Override
    public void onMessageReceived(List<EMMessage> messages) {
        // Every message from the chat client refreshes the list, whatever its conversation;
        // EaseUI's screen acts only on messages of its own conversation.
        messageList.refreshSelectLast();
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> messages) {
    }

    @Override
    public void onMessageRead(List<EMMessage> messages) {
        messageList.refresh();
    }

    @Override
    public void onMessageDelivered(List<EMMessage> messages) {
        messageList.refresh();
    }

    @Override
    public void onMessageRecalled(List<EMMessage> messages) {
        messageList.refresh();
    }

    @Override
    public void onMessageChanged(EMMessage message, Object change) {
        messageList.refresh();
    }
}
