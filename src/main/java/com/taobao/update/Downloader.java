package com.taobao.update;

/**
 * 下载器接口
 */
public interface Downloader {
    interface OnDownloaderListener {
        /**
         * 下载器自定义错误码：存储空间不足
         */
        int ERROR_NOT_ENOUGH_SPACE = -2;
        String ERROR_NOT_ENOUGH_SPACE_STR = "系统空间不足";

        /**
         * 回调下载进度
         * 
         * @param percent
         */
        void onDownloadProgress(int percent);

        /**
         * 下载完成，在此之前会自动回调最大进度，包括秒传
         * 
         * @param path
         *            文件路径
         */
        void onDownloadFinsh(String path);

        /**
         * 下载出错,error为错误码
         * 
         * @param error
         *            错误码
         * @param description
         *            错误描述
         */
        void onDownloadError(int error, String description);
    }

    /**
     * 启动下载
     * 
     * @param resourceURL
     *            资源url
     * @param filePath
     *            保存路径
     * @param fileSize
     *            文件大小（不进行检查，请调用者自行准备文件大小）
     */
    void download(String resourceURL, String filePath, long fileSize);

    /**
     * 取消下载
     */
    void cancelDownload();

    /**
     * 设置下载监听器
     * 
     * @param listener
     */
    void setListener(OnDownloaderListener listener);
}
