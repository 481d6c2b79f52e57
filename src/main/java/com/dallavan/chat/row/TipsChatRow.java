/*
 * Shows a received tip line whose text comes from the extension details, hidden when the extension
 * names visible users that exclude mUserName.
 */
package com.dallavan.chat.row;

import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.chat.R;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.ext.ExtDetailVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 提示文字item
 */
public class TipsChatRow extends EaseChatRow {

    private String mUserName;
    TextView tips_tv;
    LinearLayout root_layout;

    public TipsChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, String mUserName) {
        super(context, message, position, adapter);
        this.mUserName = mUserName;
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.chat_tips_row_received_message, this);
    }

    @Override
    protected void onFindViewById() {
        tips_tv = findViewById(R.id.tips_tv);
        root_layout = findViewById(R.id.root_layout);
    }

    @Override
    protected void onSetUpView() {
        ExtVo extVo = ExtMsgUtil.getExtVo(message);
        // With no extension, the tip is shown with the layout's default text. With an extension,
        // content replaces that text only when it is non-empty.
        if (extVo == null || extVo.containsVisibleUser(mUserName)) {
            if (extVo != null) {
                ExtDetailVo vo = JSON.parseObject(extVo.details, ExtDetailVo.class);
                // A details string that does not parse returns early, leaving the row visible with
                // its default text.
                if (vo == null) {
                    return;
                }

                if (!TextUtils.isEmpty(vo.content)) {
                    tips_tv.setText(vo.content);
                }
            }
        } else {
            root_layout.setVisibility(GONE);
        }
    }

    /**
     * Status changes are ignored here.
     */
    @Override
    protected void onViewUpdate(EMMessage msg) {

    }

}
