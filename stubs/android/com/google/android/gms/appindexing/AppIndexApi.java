package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the App Indexing calls. Nothing is sent anywhere: the actions started and not yet
 * ended are kept in memory ({@link #getActiveActions()}).
 */
public class AppIndexApi {

    private final List<Action> active = new ArrayList<>();

    AppIndexApi() {
    }

    /**
     * The client is ignored and nothing is returned; the library's start gives a PendingResult of
     * the Status.
     */
    public synchronized void start(GoogleApiClient client, Action action) {
        if (action != null) {
            active.add(action);
        }
    }

    /** Ends the started action of the same type about a thing of the same name and URL. */
    public synchronized void end(GoogleApiClient client, Action action) {
        if (action == null) {
            return;
        }
        for (int i = 0; i < active.size(); i++) {
            if (same(active.get(i), action)) {
                active.remove(i);
                return;
            }
        }
    }

    public synchronized List<Action> getActiveActions() {
        return Collections.unmodifiableList(new ArrayList<>(active));
    }

    private static boolean same(Action a, Action b) {
        if (a == b) {
            return true;
        }
        if (!eq(a.getType(), b.getType())) {
            return false;
        }
        Thing x = a.getObject(), y = b.getObject();
        if (x == null || y == null) {
            return x == y;
        }
        return eq(x.getName(), y.getName()) && eq(x.getUrl(), y.getUrl());
    }

    private static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
