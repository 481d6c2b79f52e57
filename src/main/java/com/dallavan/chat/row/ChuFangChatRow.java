/*
 * Renders a received prescription message showing the patient name, creation date and expiry date,
 * but only for orders whose isFzpy flag is set. Each early exit in onSetUpView hides the whole
 * row, and the success path sets it visible again, so a reused row never keeps a stale visibility.
 */
package com.dallavan.chat.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.chat.R;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.model.ext.ExtChufangVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 处方信息的item
 */
public class ChuFangChatRow extends EaseChatRow {

    private OrderInfoVo mOrderInfoVo;

    LinearLayout root_layout;
    TextView name_tv;
    TextView date_tv;
    TextView leftTime_tv;

    public ChuFangChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, OrderInfoVo mOrderInfoVo) {
        super(context, message, position, adapter);
        this.mOrderInfoVo = mOrderInfoVo;
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.chat_chufang_row_received_message, this);
    }

    @Override
    protected void onFindViewById() {
        leftTime_tv = findViewById(R.id.leftTime_tv);
        name_tv = findViewById(R.id.name_tv);
        date_tv = findViewById(R.id.date_tv);
        root_layout = findViewById(R.id.root_layout);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onSetUpView() {

        // The order flag is checked before parsing, so rows for other orders stay hidden even when
        // their payload is valid; mOrderInfoVo must be non-null.
        if (!mOrderInfoVo.isFzpy) {
            root_layout.setVisibility(GONE);
            return;
        }

        ExtVo extVo = ExtMsgUtil.getExtVo(message);
        if (extVo == null) {
            root_layout.setVisibility(GONE);
            return;
        }

        ExtChufangVo vo = JSON.parseObject(extVo.details, ExtChufangVo.class);
        if (vo == null) {
            root_layout.setVisibility(GONE);
            return;
        }
        root_layout.setVisibility(VISIBLE);

        name_tv.setText(vo.patientName);
        // Both timestamps are expected in the yyyy-MM-dd HH:mm:ss pattern and are cut down to
        // yyyy-MM-dd. The expiry date is wrapped in parentheses with a suffix label.
        date_tv.setText(DateUtils.convertDatePattern(vo.createDateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        leftTime_tv.setText("（" + DateUtils.convertDatePattern(vo.overdueDateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd") + "失效）");
    }

    /**
     * Status changes do not affect this row.
     */
    @Override
    protected void onViewUpdate(EMMessage message) {

    }

}
