package com.quatatec.rich.update.listener;

import java.io.File;

/**
 * Implementations write url into target and report through downloadAgent.
 */
public interface IUpdateDownloader {
    /**
     * 执行下载更新
     * @param downloadAgent 下载进度
     * @param url   下载的连接地址
     * @param target 保存在本地的文件
     */
    void download(IDownloadAgent downloadAgent, String url, File target);
}
