/*
 * Extends the download callbacks with a way to report an UpdateError.
 */
package com.quatatec.rich.update.listener;

import rich.UpdateError;

public interface IDownloadAgent extends OnDownloadListener {

    void setError(UpdateError exception);
}
