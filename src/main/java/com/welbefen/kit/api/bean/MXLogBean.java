/*
 * Carries one log entry request: target directory, file name, content and a flag for whether to
 * record it. Unlike the serializable beans beside it, it does not implement Serializable.
 */
package com.welbefen.kit.api.bean;

/**
 * 日志数据bean
 */
public class MXLogBean {

    private String dir;//日志文件存储路径
    private String name;//日志名
    private String content;//日志内容
    private boolean needLog;//是否记录

    /**
     * Private, so code outside this class must use the four-argument constructor.
     */
    private MXLogBean() {
    }

    public MXLogBean(String dir, String name, String content, boolean needLog) {
        this.dir = dir;
        this.name = name;
        this.content = content;
        this.needLog = needLog;
    }

    public String getContent() {
        return content;
    }

    public String getDir() {
        return dir;
    }

    public String getName() {
        return name;
    }

    public boolean isNeedLog() {
        return needLog;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNeedLog(boolean needLog) {
        this.needLog = needLog;
    }
}
