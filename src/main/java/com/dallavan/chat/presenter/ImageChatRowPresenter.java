/*
 * Makes image messages render through ImageChatRow. Click and other handling stay with the
 * inherited EaseChatImagePresenter.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.row.ImageChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.presenter.EaseChatImagePresenter;

public class ImageChatRowPresenter extends EaseChatImagePresenter {

    /**
     * The base presenter calls this whenever a row is needed.
     */
    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        return new ImageChatRow(context, message, position, adapter);
    }

}
