package com.quatatec.rich.update.listener;

/**
 * 检查更新接口
 */
public interface IUpdateChecker {
    /**
     * 检查更新
     * @param agent 检查更新的进度条
     * @param url 调用的接口地址
     */
    void check(ICheckAgent agent, String url);
}
