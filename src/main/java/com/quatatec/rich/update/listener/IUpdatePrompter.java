/*
 * Shows a prompt for an available update through an IUpdateAgent, and hides it via dismiss.
 */
package com.quatatec.rich.update.listener;

/**
 * 提示某个版本信息是可以更新
 */
public interface IUpdatePrompter {
    void prompt(IUpdateAgent updateAgent);

    void dismiss();
}
