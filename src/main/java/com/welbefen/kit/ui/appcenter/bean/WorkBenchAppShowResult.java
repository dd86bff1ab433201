/*
 * Carries the outcome of deciding how a workbench app can be shown: the app, a status code and the
 * matching show info.
 */
package com.welbefen.kit.ui.appcenter.bean;

import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchAppState;

import java.io.Serializable;

/**
 * Serializing an instance succeeds only if AppInfo and WorkbenchShowInfo are serializable too,
 * since both are non-transient fields.
 */
public class WorkBenchAppShowResult implements Serializable
{
    /**
     * These are the possible values of result; a result that was never set stays 0, which matches
     * none of them.
     */
    public final static int NEED_DOWNLOAD = 1;

    public final static int READY = 2;

    public final static int NEED_WAIT = 3;

    private AppInfo appInfo;

    private int result;

    private WorkbenchAppState.WorkbenchShowInfo workbenchShowInfo;

    public AppInfo getAppInfo()
    {
        return appInfo;
    }

    public int getResult()
    {
        return result;
    }

    public WorkbenchAppState.WorkbenchShowInfo getWorkbenchShowInfo()
    {
        return workbenchShowInfo;
    }

    public void setAppInfo(AppInfo appInfo)
    {
        this.appInfo = appInfo;
    }

    public void setResult(int result)
    {
        this.result = result;
    }

    public void setWorkbenchShowInfo(WorkbenchAppState.WorkbenchShowInfo workbenchShowInfo)
    {
        this.workbenchShowInfo = workbenchShowInfo;
    }
}
