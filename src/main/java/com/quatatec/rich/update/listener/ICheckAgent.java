/*
 * Callback for an update check, taking either a text message or an UpdateError.
 */
package com.quatatec.rich.update.listener;

import rich.UpdateError;

/**
 * 检查更新的进度条
 */
public interface ICheckAgent {

    void setInfo(String info);

    void setError(UpdateError exception);

}
