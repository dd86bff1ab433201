package com.welbefen.kit.internal.core.downloader;

public class DownloadException extends Exception {


    private static final long serialVersionUID = 1L;
    /**
     * Stays null when the one-argument constructor is used.
     */
    private String mExtra;

    /**
     * 构造一个 DownloadException 对象
     *
     * @param detailMessage 错误详情的说明内容
     */
    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 获取错误内容中的其他扩展信息 <br/>
     * 如: 错误码便可以放在这里边
     *
     * @return 其他扩展信息
     */
    public String getExtra() {
        return mExtra;
    }

    /**
     * 构造一个 DownloadException 对象
     *
     * @param detailMessage 错误详情的说明内容
     * @param extra         其他扩展信息
     */
    public DownloadException(String detailMessage, String extra) {
        super(detailMessage);
        mExtra = extra;
    }
}
