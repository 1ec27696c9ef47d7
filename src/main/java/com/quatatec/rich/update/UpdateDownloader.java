/*
 * Downloads a file over HTTP on a new worker thread and streams it to a target file in 8 KB
 * chunks. Every callback to the agent except onStart is posted to the main looper, so they arrive
 * there in the order they were posted: progress updates first, then finish or an error.
 */
package com.quatatec.rich.update;

import android.os.Handler;
import android.os.Looper;

import com.quatatec.rich.update.listener.IDownloadAgent;
import com.quatatec.rich.update.listener.IUpdateDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import rich.UpdateError;

/**
 * Downloads on a thread of its own; the agent hears start, progress, finish or the error on the
 * main thread. Progress is posted once per whole percent (every chunk when the size is unknown).
 */
public class UpdateDownloader implements IUpdateDownloader {

    /**
     * Bound to the main looper, so agent callbacks run on the UI thread whichever thread calls
     * download.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void download(final IDownloadAgent downloadAgent, final String url, final File target) {
        // Runs on the caller's thread before the worker starts, so it always comes before any
        // posted callback.
        downloadAgent.onStart();
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                // This call makes the connection; each of connect and read may wait up to 15 s
                // before throwing.
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    fail(downloadAgent, new UpdateError("HTTP " + status));
                    return;
                }
                // getContentLength gives -1 when the server sends no length.
                final long max = connection.getContentLength();
                target.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    // Starts at -1 so the first chunk always posts.
                    long posted = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        // With max 1,000,000, done 8192 gives 0 and done 16384 gives 1, so a post
                        // happens only when the whole percent changes; with max -1 the byte count
                        // itself changes on every chunk.
                        long percent = max > 0 ? done * 100 / max : done;
                        if (percent != posted) {
                            posted = percent;
                            // Copies done, which keeps changing while the posted lambda waits.
                            final long progress = done;
                            handler.post(() -> downloadAgent.onProgress(progress, max));
                        }
                    }
                }
                // Posted after try-with-resources has closed the file, so the file is complete
                // when the agent hears finish.
                handler.post(downloadAgent::onFinish);
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null".
                fail(downloadAgent, new UpdateError(String.valueOf(e.getMessage())));
            } finally {
                // Also runs after the non-200 return.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }, "update-download").start();
    }

    private void fail(final IDownloadAgent downloadAgent, final UpdateError error) {
        handler.post(() -> downloadAgent.setError(error));
    }
}
