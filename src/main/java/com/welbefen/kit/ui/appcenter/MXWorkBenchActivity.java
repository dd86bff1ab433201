package com.welbefen.kit.ui.appcenter;

/**
 * The app-centre tab of the main screen (MXConstants.tabMenuActivity): the native app centre.
 */
public class MXWorkBenchActivity extends MXAppCenterActivity {
}
