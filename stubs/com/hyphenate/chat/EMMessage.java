// Stand-in for the chat SDK's (com.hyphenate) message, which can't be had here. A message is made
// by the logged-in user (EMClient) for one receiver, carries a body and string attributes, and is
// Parcelable so that it can travel in an intent. Its direction is seen from the logged-in user;
// it stays unread until its receiver reads the conversation.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMMessage implements Parcelable {
    /**
     * Only text and image types exist in this stub, while the SDK's Type also has voice, video,
     * location, file and command messages.
     */
    public enum Type {
        TXT, IMAGE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    private String from;
    private String to;
    private long msgTime;
    private Type type;
    private EMMessageBody body;
    private final Map<String, String> attributes = new LinkedHashMap<>();
    boolean unread = true;

    private EMMessage(Type type, EMMessageBody body, String to) {
        this.type = type;
        this.body = body;
        this.to = to;
        this.from = EMClient.getInstance().getCurrentUser();
        this.msgTime = System.currentTimeMillis();
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * sendOriginalImage is ignored here, whereas the SDK records it on the image body so the
     * full-size image gets sent.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage, String to) {
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(new File(filePath)), to);
    }

    public Type getType() {
        return type;
    }

    /**
     * Worked out on every call against whoever is logged in now, unlike the SDK, which fixes the
     * direction when the message is made or received.
     */
    public Direct direct() {
        return from != null && from.equals(EMClient.getInstance().getCurrentUser()) ? Direct.SEND : Direct.RECEIVE;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key) throws HyphenateException {
        if (!attributes.containsKey(key)) {
            throw new HyphenateException("attribute " + key + " not found");
        }
        return attributes.get(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(to);
        dest.writeLong(msgTime);
        dest.writeString(type.name());
        dest.writeString(type == Type.IMAGE ? ((EMImageMessageBody) body).localPath : ((EMTextMessageBody) body).getMessage());
        dest.writeInt(unread ? 1 : 0);
        dest.writeInt(attributes.size());
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            String from = in.readString();
            String to = in.readString();
            long msgTime = in.readLong();
            Type type = Type.valueOf(in.readString());
            String content = in.readString();
            EMMessageBody body = type == Type.IMAGE ? new EMImageMessageBody(new File(content)) : new EMTextMessageBody(content);
            EMMessage message = new EMMessage(type, body, to);
            message.from = from;
            message.msgTime = msgTime;
            message.unread = in.readInt() == 1;
            for (int i = in.readInt(); i > 0; i--) {
                message.attributes.put(in.readString(), in.readString());
            }
            return message;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}
