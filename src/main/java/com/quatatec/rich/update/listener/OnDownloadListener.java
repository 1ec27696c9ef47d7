/*
 * Download callbacks: one start, progress against a maximum, then one finish.
 */
package com.quatatec.rich.update.listener;

/**
 * Listener for downloading.
 */
public interface OnDownloadListener {
    void onStart();

    void onProgress(long progress, long max);

    void onFinish();
}
