/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate.chat;

import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.List;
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

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /**
     * The conversation with this user, group or room, or null when no message was kept for it.
     */
    public EMConversation getConversation(String conversationId) {
        return conversations.get(conversationId);
    }

    /** The conversation, made empty when none was kept and createIfNotExists. */
    public synchronized EMConversation getConversation(String conversationId, boolean createIfNotExists) {
        EMConversation conversation = conversations.get(conversationId);
        if (conversation == null && createIfNotExists) {
            conversation = new EMConversation(conversationId);
            conversations.put(conversationId, conversation);
        }
        return conversation;
    }

    /** The conversations are held in memory from the start: there is nothing to load. */
    public void loadAllConversations() {
    }

    /**
     * Keeps the message in its conversation without sending it or telling anyone.
     */
    public void saveMessage(EMMessage message) {
        getConversation(message.conversationId(), true).appendMessage(message);
    }

    /**
     * Sends the message: it goes into its conversation, its status becomes SUCCESS, and every
     * message listener is told of that change.
     */
    public void sendMessage(EMMessage message) {
        saveMessage(message);
        // Nothing goes over the network and SUCCESS is set at once on the calling thread; the SDK
        // sends asynchronously, and the status passes through INPROGRESS to SUCCESS or FAIL.
        message.setStatus(EMMessage.Status.SUCCESS);
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageChanged(message, EMMessage.Status.SUCCESS);
        }
    }

    /**
     * The other side of the chat (a doctor's client, the hospital's server): the messages arrive for the logged-in
     * user, go into their conversations unread, and the message listeners are told.
     */
    public void receiveMessages(List<EMMessage> messages) {
        for (EMMessage message : messages) {
            message.setUnread(true);
            message.setStatus(EMMessage.Status.SUCCESS);
            saveMessage(message);
        }
        for (EMMessageListener listener : messageListeners) {
            listener.onMessageReceived(messages);
        }
    }

    /** Tells the sender of a received message that it was read. */
    public void ackMessageRead(String from, String messageId) throws HyphenateException {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(messageId);
            if (message != null && from.equals(message.getFrom())) {
                // Only the held message is marked; nothing reaches the sender, whereas the SDK
                // sends the sender a read receipt.
                message.setAcked(true);
                return;
            }
        }
        throw new HyphenateException("no message " + messageId + " from " + from);
    }

    /** Drops the conversations of the user who logged out. */
    void clear() {
        conversations.clear();
    }
}
