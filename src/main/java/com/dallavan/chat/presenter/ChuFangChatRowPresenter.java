/*
 * Chat row presenter that builds a ChuFangChatRow for each message EaseUI asks it to render,
 * passing along the OrderInfoVo given at construction.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.row.ChuFangChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 处方卡片: ChuFangChatRow, 仅复诊配药的会诊单显示.
 */
public class ChuFangChatRowPresenter extends EaseChatRowPresenter {
    /**
     * Every row this presenter creates gets the same order object, so all of them see later
     * changes made to it.
     */
    private OrderInfoVo mOrderInfoVo;

    public ChuFangChatRowPresenter(OrderInfoVo orderInfoVo) {
        mOrderInfoVo = orderInfoVo;
    }

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ChuFangChatRow(context, message, position, adapter, mOrderInfoVo);
    }
}
