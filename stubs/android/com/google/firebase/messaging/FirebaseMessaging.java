package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the messaging client. There is no Firebase server: topic subscriptions are kept
 * in memory ({@link #getSubscribedTopics()}).
 */
public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();
    private boolean autoInitEnabled = true;

    protected FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** Subscribes to a topic (names of letters, digits and -_.~% only, as on the real service). */
    public synchronized void subscribeToTopic(String topic) {
        // This takes effect at once and returns nothing, whereas the real method returns a Task
        // that completes after the server call.
        topics.add(normalise(topic));
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(normalise(topic));
    }

    public synchronized Set<String> getSubscribedTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }

    public synchronized boolean isSubscribed(String topic) {
        return topics.contains(normalise(topic));
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    private static String normalise(String topic) {
        if (topic == null) {
            throw new IllegalArgumentException("topic is null");
        }
        String t = topic.startsWith("/topics/") ? topic.substring("/topics/".length()) : topic;
        if (!t.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
            throw new IllegalArgumentException("Invalid topic name: " + topic);
        }
        return t;
    }
}
