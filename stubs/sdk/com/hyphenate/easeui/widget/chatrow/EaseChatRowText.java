/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

/**
 * A text message: its text in the layout's tv_chatcontent.
 */
public abstract class EaseChatRowText extends EaseChatRow {
    private TextView contentView;

    public EaseChatRowText(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onFindViewById() {
        contentView = findViewById(id("tv_chatcontent"));
    }

    @Override
    protected void onSetUpView() {
        // Plain text is set; EaseUI's text row turns emoji codes into pictures through
        // EaseSmileUtils.
        contentView.setText(((EMTextMessageBody) message.getBody()).getMessage());
    }

    @Override
    protected void onViewUpdate(EMMessage message) {
        showSendStatus(message);
    }
}
