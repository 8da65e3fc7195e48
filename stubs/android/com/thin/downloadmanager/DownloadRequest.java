package com.thin.downloadmanager;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One download: the URL, the file it goes to, extra request headers, a retry policy, a priority
 * and the listener. Build it with the chained setters and hand it to
 * {@link ThinDownloadManager#add}.
 */
public class DownloadRequest implements Comparable<DownloadRequest> {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private final Uri uri;
    private Uri destinationUri;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private RetryPolicy retryPolicy = new DefaultRetryPolicy();
    private Priority priority = Priority.NORMAL;
    private DownloadStatusListener listener;
    private boolean deleteDestinationFileOnFailure = true;
    private Object tag;

    volatile int id = -1;
    volatile int status = ThinDownloadManager.STATUS_NOT_FOUND;
    volatile boolean cancelled;
    long sequence;

    /** An http or https URL; any other kind fails when the download runs. */
    public DownloadRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri");
        }
        // A scheme other than http or https is accepted here and fails only when the download
        // runs, with ERROR_MALFORMED_URI; the library's constructor throws
        // IllegalArgumentException.
        this.uri = uri;
    }

    public DownloadRequest addCustomHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public DownloadRequest setRetryPolicy(RetryPolicy policy) {
        retryPolicy = policy != null ? policy : new DefaultRetryPolicy();
        return this;
    }

    /** The file to write, as a file: URI or a plain path. */
    public DownloadRequest setDestinationURI(Uri destinationUri) {
        this.destinationUri = destinationUri;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        this.priority = priority != null ? priority : Priority.NORMAL;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener listener) {
        this.listener = listener;
        return this;
    }

    /** Whether a partial file is deleted when the download fails (default true). */
    public DownloadRequest setDeleteDestinationFileOnFailure(boolean delete) {
        deleteDestinationFileOnFailure = delete;
        return this;
    }

    public DownloadRequest setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public Uri getUri() {
        return uri;
    }

    public Uri getDestinationURI() {
        return destinationUri;
    }

    public Map<String, String> getCustomHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public Priority getPriority() {
        return priority;
    }

    public DownloadStatusListener getDownloadListener() {
        return listener;
    }

    public boolean getDeleteDestinationFileOnFailure() {
        return deleteDestinationFileOnFailure;
    }

    public int getDownloadId() {
        return id;
    }

    /** One of the {@code ThinDownloadManager.STATUS_} constants. */
    public int getDownloadState() {
        return status;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /** Stops the download; the listener hears a failure with ERROR_DOWNLOAD_CANCELLED. */
    public void cancel() {
        cancelled = true;
    }

    /** Higher priority first, then in the order added. */
    @Override
    public int compareTo(DownloadRequest other) {
        int byPriority = other.priority.ordinal() - priority.ordinal();
        if (byPriority != 0) {
            return byPriority;
        }
        return Long.compare(sequence, other.sequence);
    }
}
