/*
 * Stateless presenter that creates an EndChatRow from the message, position and adapter that
 * EaseUI passes in.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.row.EndChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 结束问诊的文字: EndChatRow.
 */
public class EndChatRowPresenter extends EaseChatRowPresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        // A new row is built on each call, and it needs no order or user data.
        return new EndChatRow(context, message, position, adapter);
    }
}
