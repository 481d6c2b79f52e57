/*
 * Renders an evaluation message in one of two layouts chosen by message direction: sent rows show
 * a read-only star bar, and received rows show text content. The same direction test picks the
 * layout, the views to bind and the parser to use, so each branch touches only views that were
 * bound. The whole row is hidden unless the extension lists mUserName among its visible users.
 */
package com.dallavan.chat.row;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.dallavan.chat.R;
import com.dallavan.chat.helper.ExtMsgUtil;
import com.dallavan.chat.model.ext.ExtDetailVo;
import com.dallavan.chat.model.ext.ExtEvaluateDetailVo;
import com.dallavan.chat.model.ext.ExtVo;
import com.dallavan.common.view.StarBar;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;

/**
 * 评价信息的item
 */
public class EvaluateChatRow extends EaseChatRow {
    /**
     * User name checked against the extension's visible-user list to decide whether this row
     * appears.
     */
    private String mUserName;

    LinearLayout root_layout;
    StarBar mStarBar;
    TextView content_tv;

    public EvaluateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter, String mUserName) {
        super(context, message, position, adapter);
        this.mUserName = mUserName;
    }

    @Override
    protected void onInflateView() {
        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.chat_evaluate_row_received_message : R.layout.chat_evaluate_row_send_message, this);
    }

    @Override
    protected void onFindViewById() {
        root_layout = findViewById(R.id.root_layout);

        // Only one of mStarBar and content_tv is bound and the other stays null, so onSetUpView
        // must keep the same direction split.
        if (message.direct() == EMMessage.Direct.SEND) {
            mStarBar = findViewById(R.id.star_bar);
        } else {
            content_tv = findViewById(R.id.content_tv);
        }
    }

    @Override
    protected void onSetUpView() {
        ExtVo extVo = ExtMsgUtil.getExtVo(message);
        // A missing extension hides the row here, unlike TextChatRow and TipsChatRow, which show
        // the row in that case.
        if (extVo == null || !extVo.containsVisibleUser(mUserName)) {
            root_layout.setVisibility(GONE);
            return;
        }
        root_layout.setVisibility(VISIBLE);
        if (message.direct() == EMMessage.Direct.SEND) {
            ExtEvaluateDetailVo vo = JSON.parseObject(extVo.details, ExtEvaluateDetailVo.class);
            if (vo == null) {
                return;
            }
            // Shows five stars, and the filled count is averageScore halved and rounded. For
            // example, 7 gives 3.5, which Math.round turns into 4, and 9 gives 4.5, which rounds
            // to 5. The stars cannot be clicked.
            mStarBar.setTotalStarNum(5).setEmptyStar(R.drawable.common_empty_star_02).setFillStar(R.drawable.common_fill_star)
                    .setFillStarNum((int) Math.round(vo.averageScore / 2.0)).setStarClickable(false).updateStars();
        } else {
            ExtDetailVo vo = JSON.parseObject(extVo.details, ExtDetailVo.class);
            if (vo == null) {
                return;
            }

            if (!TextUtils.isEmpty(vo.content)) {
                content_tv.setText(vo.content);
            }
        }
    }

    @Override
    protected void onViewUpdate(EMMessage message) {
        // Direction comes from the bound message and status from the passed one; received rows
        // never touch the status indicators.
        if (this.message.direct() == EMMessage.Direct.SEND) {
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
    }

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
