/*
 * Renders the received end-of-consultation notice, taking its text from the content field of the
 * message's parsed extension details.
 */
package com.dallavan.chat.row;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.chat.R;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.ext.ExtDetailVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 结束问诊的文字
 */
public class EndChatRow extends EaseChatRow {

    private TextView end_tv;

    public EndChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.chat_end_row_received_message, this);
    }

    @Override
    protected void onFindViewById() {
        end_tv = findViewById(R.id.end_tv);
    }

    @Override
    protected void onSetUpView() {
        // With no extension, a payload that does not parse, or empty content, the text view keeps
        // whatever text the layout gives it.
        ExtVo extVo = ExtMsgUtil.getExtVo(message);
        if (extVo == null) {
            return;
        }

        ExtDetailVo vo = JSON.parseObject(extVo.details, ExtDetailVo.class);
        if (vo == null) {
            return;
        }

        if (!TextUtils.isEmpty(vo.content)) {
            end_tv.setText(vo.content);
        }
    }

    /**
     * No status indicators are updated for this row.
     */
    @Override
    protected void onViewUpdate(EMMessage msg) {

    }

}
