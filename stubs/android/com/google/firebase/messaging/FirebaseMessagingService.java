package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for the push service base class: an ordinary {@link Service}, so a subclass has its
 * context. Firebase's part is played by whoever starts it:
 * <ul>
 * <li>a start with action {@link #ACTION_MESSAGING_EVENT} turns the intent's extras into a
 * {@link RemoteMessage} (the extras other than "from" and "google.*" become its data) and calls
 * {@link #onMessageReceived} on a background thread;</li>
 * <li>a start with action {@link #ACTION_NEW_TOKEN} and the extra {@link #EXTRA_TOKEN} calls
 * {@link #onNewToken} on a background thread;</li>
 * </ul>
 * then the service stops itself once no start is left. A test may also call the callbacks
 * directly. The callbacks here do nothing.
 */
public class FirebaseMessagingService extends Service {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";
    public static final String EXTRA_TOKEN = "token";

    private static final String TAG = "FirebaseMessaging";
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "Firebase-Messaging-Intent-Handle");
            t.setDaemon(true);
            return t;
        }
    });

    private final Handler main = new Handler(Looper.getMainLooper());

    public FirebaseMessagingService() {
    }

    /** A push message arrived (called on a background thread). */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Firebase handed the app a new registration token (called on a background thread). */
    public void onNewToken(String token) {
    }

    /** Messages were dropped on the server before they could be delivered. */
    public void onDeletedMessages() {
    }

    public void onMessageSent(String messageId) {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handle(intent);
                } catch (RuntimeException e) {
                    Log.e(TAG, "push handling failed", e);
                } finally {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            stopSelfResult(startId);
                        }
                    });
                }
            }
        });
        return START_NOT_STICKY;
    }

    private void handle(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (ACTION_NEW_TOKEN.equals(action)) {
            String token = intent.getStringExtra(EXTRA_TOKEN);
            if (token != null) {
                onNewToken(token);
            }
        } else if (ACTION_MESSAGING_EVENT.equals(action) || action == null) {
            String type = intent.getStringExtra("message_type");
            if ("deleted_messages".equals(type)) {
                onDeletedMessages();
            } else {
                // Every message type other than deleted_messages ends up here, so onMessageSent
                // and onSendError are never called, unlike the real service, which routes
                // send_event and send_error to them.
                onMessageReceived(RemoteMessage.fromExtras(intent.getExtras()));
            }
        }
    }
}
