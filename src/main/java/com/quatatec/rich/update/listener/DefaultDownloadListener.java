/*
 * Implements all three download callbacks as empty no-ops, so start, progress and finish events
 * are ignored.
 */
package com.quatatec.rich.update.listener;

public class DefaultDownloadListener implements OnDownloadListener {
    @Override
    public void onStart() {

    }

    @Override
    public void onProgress(long progress, long max) {

    }

    @Override
    public void onFinish() {

    }
}
