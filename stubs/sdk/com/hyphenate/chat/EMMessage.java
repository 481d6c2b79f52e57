/*
 * Stand-in for the Hyphenate (EaseMob) chat SDK 3.x. The served SDK is Android-native code that
 * cannot load on a JVM, so the chat work is done in-process: login keeps the current user,
 * conversations are held in memory, sending puts the message into its conversation and tells the
 * message listeners. Written from the app's callers, not from the SDK's source.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;

/**
 * One chat message: type, body, sender and receiver, status, times and extra attributes.
 */
public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE, CMD
    }

    public enum ChatType {
        Chat, GroupChat, ChatRoom
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        CREATE, INPROGRESS, SUCCESS, FAIL
    }

    private final Type type;
    private Direct direct;
    private String msgId;
    private EMMessageBody body;
    private String from;
    private String to;
    private ChatType chatType = ChatType.Chat;
    private Status status = Status.CREATE;
    private long msgTime;
    private long localTime;
    private boolean unread;
    private boolean acked;
    private final Map<String, Object> attributes = new HashMap<>();

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        this.msgTime = System.currentTimeMillis();
        this.localTime = msgTime;
        this.msgId = UUID.randomUUID().toString();
    }

    /**
     * A message the logged-in user is going to send; it is from that user.
     */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMClient.getInstance().getCurrentUser();
        return message;
    }

    /**
     * A text message the logged-in user is going to send to a user (or, with setChatType, to a group or room).
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.to = to;
        return message;
    }

    /** A picture message the logged-in user is going to send (the picture itself, also as its thumbnail). */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        EMMessage message = createSendMessage(Type.IMAGE);
        // sendOriginalImage is ignored and the picture file doubles as its thumbnail, whereas the
        // SDK sends a compressed picture when sendOriginalImage is false.
        message.addBody(new EMImageMessageBody(new File(filePath), new File(filePath)));
        message.to = to;
        return message;
    }

    /** A voice message the logged-in user is going to send: the recording and its length in seconds. */
    public static EMMessage createVoiceSendMessage(String filePath, int length, String to) {
        EMMessage message = createSendMessage(Type.VOICE);
        message.addBody(new EMVoiceMessageBody(new File(filePath), length));
        message.to = to;
        return message;
    }

    /**
     * A message that arrived for the logged-in user; it is addressed to that user and unread.
     */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.RECEIVE);
        message.to = EMClient.getInstance().getCurrentUser();
        message.unread = true;
        return message;
    }

    public Type getType() {
        return type;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    /** Whether the sender was told that this received message was read (EMChatManager.ackMessageRead). */
    public boolean isAcked() {
        return acked;
    }

    void setAcked(boolean acked) {
        this.acked = acked;
    }

    /**
     * The conversation the message belongs to: the other user of a one-to-one chat, or the group
     * or room.
     */
    public String conversationId() {
        if (chatType == ChatType.Chat) {
            return direct == Direct.SEND ? to : from;
        }
        return to;
    }

    public void setAttribute(String attribute, boolean value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, int value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, String value) {
        attributes.put(attribute, value);
    }

    public void setAttribute(String attribute, JSONArray value) {
        attributes.put(attribute, value);
    }

    public int getIntAttribute(String attribute, int defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public boolean getBooleanAttribute(String attribute, boolean defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public String getStringAttribute(String attribute, String defaultValue) {
        Object value = attributes.get(attribute);
        return value instanceof String ? (String) value : defaultValue;
    }

    public JSONArray getJSONArrayAttribute(String attribute) throws HyphenateException {
        Object value = attributes.get(attribute);
        if (!(value instanceof JSONArray)) {
            throw new HyphenateException("attribute " + attribute + " is not a JSON array");
        }
        return (JSONArray) value;
    }

    @Override
    public String toString() {
        return "msg{id:" + msgId + ", from:" + from + ", to:" + to + ", type:" + type + ", chatType:" + chatType
                + ", status:" + status + ", unread:" + unread + ", time:" + msgTime
                + ", localTime:" + localTime + ", body:" + body + ", attributes:" + attributes + "}";
    }
}
