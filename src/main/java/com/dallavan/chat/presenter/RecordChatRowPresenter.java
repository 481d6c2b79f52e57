/*
 * Presenter that creates a RecordChatRow from nothing but the message, its position and the
 * adapter, so every record row is built the same way whatever the presenter was constructed with.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.model.OrderInfoVo;
import com.dallavan.chat.row.RecordChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 就诊记录卡片: RecordChatRow; 卡片不需要会诊单的信息.
 */
public class RecordChatRowPresenter extends EaseChatRowPresenter {

    public RecordChatRowPresenter(OrderInfoVo orderInfoVo) {
    }

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new RecordChatRow(context, message, position, adapter);
    }
}
