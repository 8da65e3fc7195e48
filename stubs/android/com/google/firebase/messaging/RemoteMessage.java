package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for a push message: its data pairs and a few envelope fields. A test makes one with
 * {@link #RemoteMessage(Map)} or the {@link Builder} and hands it to the service.
 */
public final class RemoteMessage {

    private final Map<String, String> data;
    private final String from;
    private final String to;
    private final String messageId;
    private final String messageType;
    private final long sentTime;

    /** A message carrying these data pairs. */
    public RemoteMessage(Map<String, String> data) {
        this(data, null, null, null, null, System.currentTimeMillis());
    }

    private RemoteMessage(Map<String, String> data, String from, String to, String messageId,
                          String messageType, long sentTime) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data != null ? data : Collections.<String, String>emptyMap()));
        this.from = from;
        this.to = to;
        this.messageId = messageId;
        this.messageType = messageType;
        this.sentTime = sentTime;
    }

    /** A message from an intent's extras: "from", "google.message_id" and the rest as data. */
    static RemoteMessage fromExtras(Bundle extras) {
        Map<String, String> data = new LinkedHashMap<>();
        String from = null, id = null, type = null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                if (v == null) {
                    continue;
                }
                if ("from".equals(key)) {
                    from = v.toString();
                } else if ("google.message_id".equals(key) || "message_id".equals(key)) {
                    id = v.toString();
                } else if ("message_type".equals(key)) {
                    type = v.toString();
                } else if (!key.startsWith("google.") && !key.startsWith("gcm.")) {
                    data.put(key, v.toString());
                }
            }
        }
        // Sent time is the moment this object is made, whereas the real class reads the sender's
        // time from the google.sent_time extra and gives 0 without it.
        return new RemoteMessage(data, from, null, id, type, System.currentTimeMillis());
    }

    /** The data pairs (never null). */
    public Map<String, String> getData() {
        return data;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public long getSentTime() {
        return sentTime;
    }

    @Override
    public String toString() {
        return "RemoteMessage{from=" + from + ", id=" + messageId + ", data=" + data + "}";
    }

    public static final class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<>();
        private String messageId;
        private String messageType;

        public Builder(String to) {
            this.to = to;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public Builder setData(Map<String, String> data) {
            this.data.clear();
            this.data.putAll(data);
            return this;
        }

        public Builder clearData() {
            data.clear();
            return this;
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder setMessageType(String messageType) {
            this.messageType = messageType;
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(data, null, to, messageId, messageType, System.currentTimeMillis());
        }
    }
}
