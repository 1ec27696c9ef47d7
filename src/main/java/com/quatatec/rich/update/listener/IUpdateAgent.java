/*
 * Exposes an update action and the OnUpdateListener tied to it.
 */
package com.quatatec.rich.update.listener;

/**
 * 更新管理对象
 */
public interface IUpdateAgent {

    void update();

    OnUpdateListener getUpdateListener();
}
