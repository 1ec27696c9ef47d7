package com.quatatec.rich.update.listener;

/**
 * Listener for update.
 */
public interface OnUpdateListener {

    /**
     * 请求安装应用的权限
     *
     * @param updateAgent 更新控制类
     */
    void requestPermission(IUpdateAgent updateAgent);

    /**
     * Required. backgroundDownLoad has a default no-op, so implementers may skip it.
     */
    void onCancel();

    /**
     * 后台下载
     */
    default void backgroundDownLoad(){}

}
