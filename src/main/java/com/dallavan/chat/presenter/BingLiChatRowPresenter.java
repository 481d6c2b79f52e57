/*
 * Chat row presenter that builds a BingLiChatRow for each message EaseUI asks it to render,
 * passing along the OrderInfoVo given at construction.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.row.BingLiChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 立项信息(病情)卡片: BingLiChatRow, 是否复诊配药由会诊单决定.
 */
public class BingLiChatRowPresenter extends EaseChatRowPresenter {
    /**
     * Every row this presenter creates gets the same order object, so all of them see later
     * changes made to it.
     */
    private OrderInfoVo mOrderInfoVo;

    public BingLiChatRowPresenter(OrderInfoVo orderInfoVo) {
        mOrderInfoVo = orderInfoVo;
    }

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new BingLiChatRow(context, message, position, adapter, mOrderInfoVo);
    }
}
