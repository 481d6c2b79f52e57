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
import com.hyphenate.chat.EMVoiceMessageBody;

/**
 * A voice message: its length in seconds in the layout's tv_length; a tap plays it (EaseChatVoicePresenter).
 */
public abstract class EaseChatRowVoice extends EaseChatRow {
    private TextView lengthView;

    public EaseChatRowVoice(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onFindViewById() {
        lengthView = findViewById(id("tv_length"));
    }

    @Override
    protected void onSetUpView() {
        // No playing animation or unheard mark is drawn, unlike EaseUI's voice row.
        lengthView.setText(((EMVoiceMessageBody) message.getBody()).getLength() + "\"");
    }

    @Override
    protected void onViewUpdate(EMMessage message) {
        showSendStatus(message);
    }
}
