package com.quatatec.rich.update.listener;

import rich.UpdateError;

/**
 * Listener for update failure.
 */
public interface OnFailureListener {
    /**
     * Receives the UpdateError that ended the update.
     */
    void onFailure(UpdateError e);
}
