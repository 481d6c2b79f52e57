/*
 * Builds TextChatRow views for plain text messages and passes them the user name given at
 * construction. Everything else comes from EaseChatTextPresenter.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.row.TextChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatTextPresenter;

public class TextChatRowPresenter extends EaseChatTextPresenter {
    /**
     * Set once in the constructor and passed to each created row.
     */
    private String mUserName;

    public TextChatRowPresenter(String userName) {
        mUserName = userName;
    }

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new TextChatRow(context, message, position, adapter, mUserName);
    }

}
