package com.thin.downloadmanager;

/**
 * What a {@link DownloadRequest} reports, always on the main thread. {@code id} is the id
 * {@link ThinDownloadManager#add} returned; {@code progress} is 0..100 (0 while the size is
 * unknown); {@code errorCode} is one of the {@code ThinDownloadManager.ERROR_} constants or, for
 * an unexpected HTTP answer, its status code.
 */
public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
