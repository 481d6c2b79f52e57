/*
 * Presenter that creates TipsChatRow rows and hands each of them the same user name given at
 * construction.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.row.TipsChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatRowPresenter;

/**
 * 系统提示文字: TipsChatRow, 只对可见用户显示.
 */
public class TipsChatRowPresenter extends EaseChatRowPresenter {
    /**
     * Fixed for the presenter's whole life, so another user needs a new presenter.
     */
    private String mUserName;

    public TipsChatRowPresenter(String userName) {
        mUserName = userName;
    }

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new TipsChatRow(context, message, position, adapter, mUserName);
    }
}
