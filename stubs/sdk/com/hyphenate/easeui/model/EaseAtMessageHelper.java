/*
 * Stand-in for EaseUI (com.hyphenate.easeui), the chat UI kit on top of the Hyphenate chat SDK.
 * Only a renamed AndroidX successor is served, which cannot work with the app's support-library
 * screens, so this works on the in-process chat stand-in (com.hyphenate.chat). Written from the
 * app's callers, not from the kit's source.
 */
package com.hyphenate.easeui.model;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the groups holding a message that mentions the logged-in user ("@user name" in a group
 * text message).
 */
public class EaseAtMessageHelper {
    private static final EaseAtMessageHelper instance = new EaseAtMessageHelper();

    private final Set<String> atMeGroupList = Collections.synchronizedSet(new HashSet<>());

    private EaseAtMessageHelper() {
    }

    public static EaseAtMessageHelper get() {
        return instance;
    }

    public boolean isAtMeMsg(EMMessage message) {
        if (message.getChatType() != EMMessage.ChatType.GroupChat || !(message.getBody() instanceof EMTextMessageBody)) {
            return false;
        }
        String text = ((EMTextMessageBody) message.getBody()).getMessage();
        String user = EMClient.getInstance().getCurrentUser();
        // Looks for "@" and the current user name in the text; EaseUI's helper reads the message's
        // at-list attribute instead.
        return user != null && text != null && text.contains("@" + user);
    }

    public void removeAtMeGroup(String groupId) {
        atMeGroupList.remove(groupId);
    }
}
