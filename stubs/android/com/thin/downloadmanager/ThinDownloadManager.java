/*
 * Queued jobs wait in a priority queue, so jobs that wait for a free thread are taken by request
 * priority, then by the order added. Each job first checks cancellation, then the destination (a
 * file: URI or a plain path), then the http/https scheme. It then calls download, going round
 * again only when a socket timeout is met and the policy still grants a retry. download follows at
 * most five redirects and writes the file. It posts progress only when the whole percent changes,
 * and checks the byte count against Content-Length. Success and failure both remove the request
 * from the map, so query gives STATUS_NOT_FOUND afterwards. Listener calls are posted to the main
 * looper.
 */
package com.thin.downloadmanager;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads {@link DownloadRequest}s on background threads with {@link HttpURLConnection} (the
 * request's headers sent, redirects followed, its retry policy's timeouts and retries) into the
 * destination file, and reports progress, completion and failure to the request's listener on
 * the main thread. Requests wait by priority, then in the order added.
 */
public class ThinDownloadManager {

    public static final int STATUS_NOT_FOUND = 0;
    public static final int STATUS_PENDING = 1 << 0;
    public static final int STATUS_STARTED = 1 << 1;
    public static final int STATUS_CONNECTING = 1 << 2;
    public static final int STATUS_RUNNING = 1 << 3;
    public static final int STATUS_SUCCESSFUL = 1 << 4;
    public static final int STATUS_FAILED = 1 << 5;
    public static final int STATUS_RETRYING = 1 << 6;

    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_TOO_MANY_REDIRECTS = 1005;
    public static final int ERROR_DOWNLOAD_SIZE_UNKNOWN = 1006;
    public static final int ERROR_MALFORMED_URI = 1007;
    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;
    public static final int ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES = 1009;

    private static final String TAG = "ThinDownloadManager";
    private static final int MAX_REDIRECTS = 5;
    private static final int BUFFER = 8192;
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final AtomicInteger THREADS = new AtomicInteger(1);

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor executor;
    private final Map<Integer, DownloadRequest> requests = new HashMap<>();
    private long sequence;

    public ThinDownloadManager() {
        this(Math.max(1, Runtime.getRuntime().availableProcessors()));
    }

    public ThinDownloadManager(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        executor = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "ThinDownload-" + THREADS.getAndIncrement());
                        t.setDaemon(true);
                        return t;
                    }
                });
        executor.allowCoreThreadTimeOut(true);
    }

    /** Queues the request and returns its id. */
    public int add(DownloadRequest request) {
        if (request == null) {
            throw new IllegalArgumentException("request is null");
        }
        int id = NEXT_ID.getAndIncrement();
        synchronized (this) {
            request.id = id;
            request.sequence = sequence++;
            request.status = STATUS_PENDING;
            request.cancelled = false;
            requests.put(id, request);
        }
        executor.execute(new Job(request));
        return id;
    }

    /** Cancels one request; returns 1 if it was known, else 0. */
    public int cancel(int downloadId) {
        DownloadRequest r;
        synchronized (this) {
            r = requests.get(downloadId);
        }
        if (r == null) {
            return 0;
        }
        r.cancel();
        return 1;
    }

    public void cancelAll() {
        synchronized (this) {
            for (DownloadRequest r : requests.values()) {
                r.cancel();
            }
        }
    }

    /** One of the STATUS_ constants; STATUS_NOT_FOUND once it has finished or if unknown. */
    public int query(int downloadId) {
        synchronized (this) {
            DownloadRequest r = requests.get(downloadId);
            return r == null ? STATUS_NOT_FOUND : r.status;
        }
    }

    public boolean isReleased() {
        return executor.isShutdown();
    }

    /** Cancels everything and stops the threads. */
    public void release() {
        cancelAll();
        executor.shutdownNow();
    }

    private synchronized void finished(DownloadRequest r) {
        requests.remove(r.id);
    }

    private final class Job implements Runnable, Comparable<Job> {
        final DownloadRequest request;

        Job(DownloadRequest request) {
            this.request = request;
        }

        @Override
        public int compareTo(Job other) {
            return request.compareTo(other.request);
        }

        @Override
        public void run() {
            DownloadRequest r = request;
            r.status = STATUS_STARTED;
            File dest = destinationFile(r.getDestinationURI());
            if (r.cancelled) {
                fail(r, dest, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                return;
            }
            if (dest == null) {
                fail(r, null, ERROR_FILE_ERROR, "No destination file for " + r.getDestinationURI());
                return;
            }
            String scheme = r.getUri().getScheme();
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
                fail(r, null, ERROR_MALFORMED_URI, "Not an http or https URL: " + r.getUri());
                return;
            }
            RetryPolicy policy = r.getRetryPolicy();
            while (true) {
                try {
                    download(r, dest, policy.getCurrentTimeout());
                    return;
                } catch (Failure f) {
                    fail(r, dest, f.code, f.getMessage());
                    return;
                } catch (SocketTimeoutException e) {
                    if (r.cancelled) {
                        fail(r, dest, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                        return;
                    }
                    if (policy.retry()) {
                        r.status = STATUS_RETRYING;
                        continue;
                    }
                    fail(r, dest, ERROR_CONNECTION_TIMEOUT_AFTER_RETRIES, "Connection timed out after retries");
                    return;
                } catch (IOException e) {
                    if (r.cancelled) {
                        fail(r, dest, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                    } else {
                        fail(r, dest, ERROR_HTTP_DATA_ERROR, String.valueOf(e));
                    }
                    return;
                }
            }
        }
    }

    private void download(final DownloadRequest r, File dest, int timeout) throws IOException, Failure {
        URL url = new URL(r.getUri().toString());
        HttpURLConnection conn = null;
        try {
            int redirects = 0;
            while (true) {
                r.status = STATUS_CONNECTING;
                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                for (Map.Entry<String, String> h : r.getCustomHeaders().entrySet()) {
                    conn.addRequestProperty(h.getKey(), h.getValue());
                }
                int code = conn.getResponseCode();
                if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                    String location = conn.getHeaderField("Location");
                    conn.disconnect();
                    conn = null;
                    if (location == null) {
                        throw new Failure(ERROR_UNHANDLED_HTTP_CODE, "Redirect without Location");
                    }
                    if (++redirects > MAX_REDIRECTS) {
                        throw new Failure(ERROR_TOO_MANY_REDIRECTS, "Too many redirects");
                    }
                    url = new URL(url, location);
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new Failure(code, "Unhandled HTTP response: " + code + " " + conn.getResponseMessage());
                }
                break;
            }
            r.status = STATUS_RUNNING;
            final long total = conn.getContentLengthLong();
            File parent = dest.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs() && !parent.isDirectory()) {
                throw new Failure(ERROR_FILE_ERROR, "Cannot create folder " + parent);
            }
            InputStream in = conn.getInputStream();
            OutputStream out;
            try {
                out = new FileOutputStream(dest);
            } catch (IOException e) {
                in.close();
                throw new Failure(ERROR_FILE_ERROR, "Cannot write " + dest + ": " + e.getMessage());
            }
            long done = 0;
            int lastProgress = -1;
            try {
                byte[] buf = new byte[BUFFER];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (r.cancelled) {
                        throw new Failure(ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                    }
                    try {
                        out.write(buf, 0, n);
                    } catch (IOException e) {
                        throw new Failure(ERROR_FILE_ERROR, "Cannot write " + dest + ": " + e.getMessage());
                    }
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        progress(r, total, done, progress);
                    }
                }
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                out.close();
            }
            if (total > 0 && done != total) {
                throw new Failure(ERROR_HTTP_DATA_ERROR, "Incomplete download: " + done + " of " + total + " bytes");
            }
            if (lastProgress != 100) {
                progress(r, total > 0 ? total : done, done, 100);
            }
            r.status = STATUS_SUCCESSFUL;
            finished(r);
            final DownloadStatusListener l = r.getDownloadListener();
            final int id = r.id;
            if (l != null) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onDownloadComplete(id);
                    }
                });
            }
        } catch (InterruptedIOException e) {
            if (e instanceof SocketTimeoutException) {
                throw e;
            }
            throw new Failure(ERROR_DOWNLOAD_CANCELLED, "Download interrupted");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(DownloadRequest r, final long total, final long done, final int progress) {
        final DownloadStatusListener l = r.getDownloadListener();
        final int id = r.id;
        if (l == null) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                l.onProgress(id, total, done, progress);
            }
        });
    }

    private void fail(DownloadRequest r, File dest, final int code, final String message) {
        Log.w(TAG, "download " + r.id + " of " + r.getUri() + " failed: " + code + " " + message);
        r.status = STATUS_FAILED;
        if (dest != null && r.getDeleteDestinationFileOnFailure() && dest.exists()) {
            dest.delete();
        }
        finished(r);
        final DownloadStatusListener l = r.getDownloadListener();
        final int id = r.id;
        if (l != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    l.onDownloadFailed(id, code, message);
                }
            });
        }
    }

    private static File destinationFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme != null && !scheme.equalsIgnoreCase("file")) {
            return null;
        }
        String path = uri.getPath();
        return path == null || path.isEmpty() ? null : new File(path);
    }

    private static final class Failure extends Exception {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
