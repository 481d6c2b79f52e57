/*
 * Shows a plain text message through the base text row, but hides the row when the message's
 * extension limits visibility to users other than mUserName.
 */
package com.dallavan.chat.row;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dallavan.chat.R;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.ext.ExtVo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowText;

/**
 * 普通文字信息item
 */
public class TextChatRow extends EaseChatRowText {
    private String mUserName;

    private LinearLayout root_layout;

    public TextChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, String mUserName) {
        super(context, message, position, adapter);
        this.mUserName = mUserName;
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.chat_text_row_received_message : R.layout.chat_text_row_send_message, this);
    }

    @Override
    protected void onFindViewById() {
        // The base class binds its own text views first; root_layout is then looked up in the same
        // inflated layout.
        super.onFindViewById();
        root_layout = findViewById(R.id.root_layout);
    }

    @Override
    public void onSetUpView() {
        ExtVo extVo = ExtMsgUtil.getExtVo(message);
        // Messages without an extension are treated as visible to everyone.
        if (extVo == null || extVo.containsVisibleUser(mUserName)) {
            super.onSetUpView();
        } else {
            root_layout.setVisibility(GONE);
        }
    }

}
