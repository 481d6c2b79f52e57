/*
 * Image message row that keeps EaseChatRowImage's behaviour and only swaps in the app's image
 * layouts.
 */
package com.dallavan.chat.row;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.R;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowImage;

/**
 * 图片信息item
 */
public class ImageChatRow extends EaseChatRowImage {

    public ImageChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        // Only RECEIVE selects the received layout; every other direction falls through to the
        // send layout.
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.chat_image_row_received_message : R.layout.chat_image_row_send_message, this);
    }
}
