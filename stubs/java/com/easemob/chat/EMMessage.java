// Stand-in for the chat SDK's message (com.easemob.chat.EMMessage, 2.x API as this app calls it).
package com.easemob.chat;

import com.easemob.EMCallBack;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class EMMessage {
    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {CREATE, INPROGRESS, SUCCESS, FAIL}

    public Status status = Status.CREATE;
    public Direct direct = Direct.SEND;
    /** The peer has read it (read ack). */
    public boolean isAcked;
    /** The peer's device has it (delivery ack). */
    public boolean isDelivered;
    String msgId = UUID.randomUUID().toString();
    long msgTime = System.currentTimeMillis();
    String from = EMChatManager.getInstance().getCurrentUser();
    String to;
    Type type;
    ChatType chatType = ChatType.Chat;
    MessageBody body;
    JSONObject attributes = new JSONObject();
    boolean unread;
    EMCallBack statusCallback;

    private EMMessage(Type type, MessageBody body, String to) {
        this.type = type;
        this.body = body;
        this.to = to;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, new TextMessageBody(content), to);
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        return new EMMessage(Type.VOICE, new VoiceMessageBody(filePath, timeLength), to);
    }

    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return new EMMessage(Type.IMAGE, new ImageMessageBody(filePath), to);
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        return new EMMessage(Type.LOCATION, new LocationMessageBody(address, latitude, longitude), to);
    }

    public static EMMessage createVideoSendMessage(String videoPath, String thumbPath, int timeLength, String to) {
        return new EMMessage(Type.VIDEO, new FileMessageBody(videoPath), to);
    }

    public static EMMessage createFileSendMessage(String filePath, String to) {
        return new EMMessage(Type.FILE, new FileMessageBody(filePath), to);
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public MessageBody getBody() {
        return body;
    }

    /** Hears how sending this message ends. */
    public void setMessageStatusCallback(EMCallBack callback) {
        statusCallback = callback;
    }

    public void setAttribute(String key, String value) {
        put(key, value);
    }

    public void setAttribute(String key, int value) {
        put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        put(key, value);
    }

    private void put(String key, Object value) {
        try {
            attributes.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int getIntAttribute(String key, int defaultValue) {
        return attributes.optInt(key, defaultValue);
    }

    public String getStringAttribute(String key, String defaultValue) {
        return attributes.optString(key, defaultValue);
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        return attributes.optBoolean(key, defaultValue);
    }

    /** The other side of a single chat. */
    String peer() {
        return direct == Direct.SEND ? to : from;
    }

    /** What the device keeps and what goes through the relay (the receiver sets its own from, time and flags). */
    JSONObject toJson() {
        try {
            return new JSONObject().put("id", msgId).put("time", msgTime).put("from", from).put("to", to)
                    .put("type", type.name()).put("chat", chatType.name()).put("direct", direct.name())
                    .put("status", status.name()).put("acked", isAcked).put("delivered", isDelivered)
                    .put("attr", attributes).put("body", body.json());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static EMMessage fromJson(JSONObject j) {
        Type type = Type.valueOf(j.optString("type"));
        JSONObject b = j.optJSONObject("body");
        MessageBody body;
        switch (type) {
            case TXT:
                body = new TextMessageBody(b.optString("msg"));
                break;
            case IMAGE:
                body = new ImageMessageBody(b);
                break;
            case VOICE:
                body = new VoiceMessageBody(b);
                break;
            case LOCATION:
                body = new LocationMessageBody(b.optString("addr"), b.optDouble("lat"), b.optDouble("lng"));
                break;
            default:
                body = new FileMessageBody(b);
        }
        EMMessage m = new EMMessage(type, body, j.optString("to"));
        m.msgId = j.optString("id");
        m.msgTime = j.optLong("time");
        m.from = j.optString("from");
        m.chatType = ChatType.valueOf(j.optString("chat", "Chat"));
        m.direct = Direct.valueOf(j.optString("direct", "RECEIVE"));
        m.status = Status.valueOf(j.optString("status", "SUCCESS"));
        m.isAcked = j.optBoolean("acked");
        m.isDelivered = j.optBoolean("delivered");
        JSONObject attr = j.optJSONObject("attr");
        if (attr != null) m.attributes = attr;
        return m;
    }
}
