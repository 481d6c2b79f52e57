/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.widget.presenter;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRowVoicePlayer;

/**
 * Voice messages: a tap plays the recording through voicePlayer, which the subclass sets, or stops it when it plays.
 */
public abstract class EaseChatVoicePresenter extends EaseChatRowPresenter {
    protected EaseChatRowVoicePlayer voicePlayer;

    @Override
    public void onBubbleClick(EMMessage message) {
        // No download or listened-mark step here, unlike EaseUI's click on a received recording.
        if (message.getMsgId().equals(voicePlayer.getCurrentPlayingId())) {
            voicePlayer.stop();
        } else {
            voicePlayer.play(message);
        }
    }
}
