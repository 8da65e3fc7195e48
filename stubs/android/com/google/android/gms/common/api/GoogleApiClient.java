package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Play services client. There is no Play services on the host: {@link #connect()}
 * simply becomes connected and tells the connection callbacks, {@link #disconnect()} the
 * opposite. The APIs it was built with are kept ({@link #getApis()}).
 */
public class GoogleApiClient {

    private final Context context;
    private final Set<Api> apis;
    private final List<ConnectionCallbacks> callbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    GoogleApiClient(Builder b) {
        this.context = b.context;
        this.apis = Collections.unmodifiableSet(new LinkedHashSet<>(b.apis));
        this.callbacks = new ArrayList<>(b.callbacks);
        this.failedListeners = new ArrayList<>(b.failedListeners);
    }

    public Context getContext() {
        return context;
    }

    public Set<Api> getApis() {
        return apis;
    }

    public boolean hasApi(Api api) {
        return apis.contains(api);
    }

    public void connect() {
        if (connected) {
            return;
        }
        connected = true;
        for (ConnectionCallbacks c : new ArrayList<>(callbacks)) {
            // Callbacks run here, synchronously and with a null hint, while Play services connects
            // asynchronously and calls onConnected later.
            c.onConnected(null);
        }
    }

    public ConnectionResult blockingConnect() {
        connect();
        // Always reports success at once, while Play services blocks until the connection ends and
        // throws if called on the main thread.
        return new ConnectionResult(ConnectionResult.SUCCESS);
    }

    public void disconnect() {
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        // Always false, as connect() finishes at once.
        return false;
    }

    public void registerConnectionCallbacks(ConnectionCallbacks c) {
        callbacks.add(c);
    }

    public void unregisterConnectionCallbacks(ConnectionCallbacks c) {
        callbacks.remove(c);
    }

    public void registerConnectionFailedListener(OnConnectionFailedListener l) {
        failedListeners.add(l);
    }

    public void unregisterConnectionFailedListener(OnConnectionFailedListener l) {
        failedListeners.remove(l);
    }

    public interface ConnectionCallbacks {
        int CAUSE_SERVICE_DISCONNECTED = 1;
        int CAUSE_NETWORK_LOST = 2;

        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder(Context context, ConnectionCallbacks connected, OnConnectionFailedListener failed) {
            this(context);
            addConnectionCallbacks(connected);
            addOnConnectionFailedListener(failed);
        }

        public Builder addApi(Api api) {
            if (api != null) {
                apis.add(api);
            }
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks c) {
            if (c != null) {
                callbacks.add(c);
            }
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener l) {
            if (l != null) {
                failedListeners.add(l);
            }
            return this;
        }

        public GoogleApiClient build() {
            // Builds even with no API added, where Play services throws IllegalArgumentException.
            return new GoogleApiClient(this);
        }
    }
}
