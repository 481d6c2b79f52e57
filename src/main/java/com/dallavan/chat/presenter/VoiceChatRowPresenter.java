/*
 * Renders voice messages with VoiceChatRow. Each time a row is created, it also stores the shared
 * EaseChatRowVoicePlayer instance in the inherited voicePlayer field.
 */
package com.dallavan.chat.presenter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dallavan.chat.row.VoiceChatRow;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayer;
import com.hyphenate.easeui.widget.presenter.EaseChatVoicePresenter;

public class VoiceChatRowPresenter extends EaseChatVoicePresenter {

    @Override
    protected EaseChatRow onCreateChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {

        // This is assigned before the row is returned, so the inherited field is filled whenever a
        // voice row exists.
        voicePlayer = EaseChatRowVoicePlayer.getInstance(context);

        return new VoiceChatRow(context , message, position,adapter);
    }

}
