/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the logged-in user's conversations in memory and tells the message listeners about
 * changes.
 */
public class EMChatManager {
    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<>();
    private final CopyOnWriteArrayList<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    /**
     * The conversation with this user, group or room, or null when no message was kept for it.
     */
    public EMConversation getConversation(String conversationId) {
        return conversations.get(conversationId);
    }

    /**
     * Keeps the message in its conversation without sending it or telling anyone.
     */
    public void saveMessage(EMMessage message) {
        String conversationId = message.conversationId();
        EMConversation conversation = conversations.get(conversationId);
        if (conversation == null) {
            conversation = new EMConversation(conversationId);
            conversations.put(conversationId, conversation);
        }
        conversation.appendMessage(message);
    }

    /**
     * Sends the message: it goes into its conversation, its status becomes SUCCESS, and every
     * message listener is told of that change.
     */
    public void sendMessage(EMMessage message) {
        saveMessage(message);
        message.setStatus(EMMessage.Status.SUCCESS);
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageChanged(message, EMMessage.Status.SUCCESS);
        }
    }

    /** Drops the conversations of the user who logged out. */
    void clear() {
        conversations.clear();
    }
}
