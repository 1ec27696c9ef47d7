package com.quatatec.rich.update.listener;

/**
 * Listener for update canceled.
 */
public interface OnUpdateCancelListener {

    /**
     * isIgnore qualifies the cancel; plain cancels and ignores share this callback.
     */
    void onCancel(boolean isIgnore);
}
