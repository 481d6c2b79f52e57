/*
 * Swaps in BigExpressionChatRow as the row view for big-expression text messages. All other
 * presenter behaviour is inherited from EaseChatBigExpressionPresenter.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.row.BigExpressionChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatBigExpressionPresenter;

public class BigExpressionChatRowPresenter extends EaseChatBigExpressionPresenter {
    /**
     * The base presenter calls this whenever it needs a row view.
     */
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new BigExpressionChatRow(context, message, position, adapter);
    }
}
