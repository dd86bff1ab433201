package com.welbefen.kit.ui.appcenter;

/**
 * 工作台标签页：由MXTabWebActivity按当前网络显示原生或H5工作台
 */
public class MXNewAppCenterActivity extends MXTabWebActivity {
}
