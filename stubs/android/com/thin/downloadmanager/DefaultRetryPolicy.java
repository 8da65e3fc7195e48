/*
 * Each retry adds the current timeout times the multiplier and counts one retry, so the defaults
 * give 5000 ms, then 10000 ms, and retry() returns false after maxRetries.
 */
package com.thin.downloadmanager;

/** Timeout 5 s, one retry, the timeout doubling on each retry (unless told otherwise). */
public class DefaultRetryPolicy implements RetryPolicy {

    public static final int DEFAULT_TIMEOUT_MS = 5000;
    public static final int DEFAULT_MAX_RETRIES = 1;
    public static final float DEFAULT_BACKOFF_MULT = 1f;

    private int currentTimeoutMs;
    private int currentRetryCount;
    private final int maxRetries;
    private final float backoffMultiplier;

    public DefaultRetryPolicy() {
        this(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
    }

    public DefaultRetryPolicy(int initialTimeoutMs, int maxRetries, float backoffMultiplier) {
        this.currentTimeoutMs = initialTimeoutMs;
        this.maxRetries = maxRetries;
        this.backoffMultiplier = backoffMultiplier;
    }

    @Override
    public synchronized int getCurrentTimeout() {
        return currentTimeoutMs;
    }

    @Override
    public synchronized int getCurrentRetryCount() {
        return currentRetryCount;
    }

    @Override
    public float getBackOffMultiplier() {
        return backoffMultiplier;
    }

    @Override
    public synchronized boolean retry() {
        if (currentRetryCount >= maxRetries) {
            return false;
        }
        currentRetryCount++;
        currentTimeoutMs += (int) (currentTimeoutMs * backoffMultiplier);
        return true;
    }
}
