/*
 * Renders a sent visit-record message: visit date, hospital, department and confirmed diagnosis,
 * parsed from the message's extension details. onFindViewById binds the text views that
 * onSetUpView fills, and onViewUpdate mirrors the send status onto the spinner and the failure
 * indicator.
 */
package com.dallavan.chat.row;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.baselib.util.DateUtils;
import com.dallavan.chat.R;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.ext.ExtRecordVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 就诊人的就诊记录其他信息的发送信息item
 */
public class RecordChatRow extends EaseChatRow {

    LinearLayout ll_record;
    TextView date_tv;
    TextView hosp_tv;
    TextView dept_tv;
    TextView diagnose_tv;

    public RecordChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(R.layout.chat_record_row_send_message, this);
    }

    @Override
    protected void onFindViewById() {
        date_tv = findViewById(R.id.date_tv);
        hosp_tv = findViewById(R.id.hosp_tv);
        dept_tv = findViewById(R.id.dept_tv);
        diagnose_tv = findViewById(R.id.diagnose_tv);
        ll_record = findViewById(R.id.ll_record);
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onSetUpView() {
        // If the extension is missing or cannot be parsed, the row keeps its layout's default
        // texts.
        ExtVo extVo = ExtMsgUtil.getExtVo(message);
        if (extVo == null) {
            return;
        }

        ExtRecordVo vo = JSON.parseObject(extVo.details, ExtRecordVo.class);
        if (vo == null) {
            return;
        }

        // visitTime is expected as yyyy-MM-dd HH:mm:ss and only the yyyy-MM-dd part is shown; the
        // diagnosis gets a fixed label in front of it.
        date_tv.setText(DateUtils.convertDatePattern(vo.visitTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"));
        hosp_tv.setText(vo.hospitalName);
        dept_tv.setText(vo.departmentName);
        diagnose_tv.setText("确认诊断：" + vo.diagnosisName);
    }

    @Override
    protected void onViewUpdate(EMMessage message) {
        // CREATE and INPROGRESS show the spinner and hide the status view, SUCCESS hides both, and
        // FAIL hides the spinner and shows the status view; other statuses change nothing.
        switch (message.status()) {
            case CREATE:
                onMessageCreate();
                break;
            case SUCCESS:
                onMessageSuccess();
                break;
            case FAIL:
                onMessageError();
                break;
            case INPROGRESS:
                onMessageInProgress();
                break;
        }
    }

    /**
     * Each of these helpers sets both indicators, so a row moving between states never keeps a
     * leftover spinner or error mark.
     */
    private void onMessageCreate() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);

    }

    private void onMessageSuccess() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.GONE);

    }

    private void onMessageError() {
        progressBar.setVisibility(View.GONE);
        statusView.setVisibility(View.VISIBLE);
    }

    private void onMessageInProgress() {
        progressBar.setVisibility(View.VISIBLE);
        statusView.setVisibility(View.GONE);

    }
}
