/*
 * Chat row for big expression messages that keeps EaseChatRowText's behaviour but inflates the
 * app's own text layouts.
 */
package com.dallavan.chat.row;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;

/**
 * 大表情信息item, 与普通文字同一布局
 */
public class BigExpressionChatRow extends EaseChatRowText {

    public BigExpressionChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Only RECEIVE selects the received layout; every other direction falls through to the
        // send layout.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.chat_text_row_received_message : R.layout.chat_text_row_send_message, this);
    }
}
