/*
 * Pairs a lifecycle type code with a workbench app state. Both are fixed in the constructor and
 * only read afterwards, so an instance never changes once built.
 */
package com.welbefen.kit.ui.appcenter.bean;

import com.welbefen.kit.internal.common.bean.appstore.WorkbenchAppState;

import java.io.Serializable;

public class WorkBenchShowData implements Serializable
{
    private final int lifecycleType;

    private final WorkbenchAppState workbenchAppState;

    public WorkBenchShowData(int lifecycleType, WorkbenchAppState workbenchAppState)
    {
        this.lifecycleType = lifecycleType;
        this.workbenchAppState = workbenchAppState;
    }

    public int getLifecycleType()
    {
        return lifecycleType;
    }

    public WorkbenchAppState getWorkbenchAppState()
    {
        return workbenchAppState;
    }
}
