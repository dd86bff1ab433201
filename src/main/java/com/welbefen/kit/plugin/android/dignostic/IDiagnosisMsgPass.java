/*
 * Callback that receives diagnosis progress text, with one method for each message source.
 */
package com.welbefen.kit.plugin.android.dignostic;

/**
 * 诊断过程中把隧道与tus上传的消息传给界面
 */
public interface IDiagnosisMsgPass {

    void tunnelMsg(String msg);

    void tusMsg(String msg);
}
