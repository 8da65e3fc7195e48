package com.thin.downloadmanager;

/** How long one attempt may wait for the server and how many more attempts may follow. */
public interface RetryPolicy {

    /** Connect and read timeout of the next attempt, in milliseconds. */
    int getCurrentTimeout();

    /** Attempts retried so far. */
    int getCurrentRetryCount();

    float getBackOffMultiplier();

    /** Counts one more retry and lengthens the timeout; false when no retry is left. */
    boolean retry();
}
