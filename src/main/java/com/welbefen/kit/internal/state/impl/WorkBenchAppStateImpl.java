/*
 * Holds workbench app data keyed by network id as one shared store and merges each change into the
 * entry for its network. getInstance lazily creates the single instance. reducer looks up or
 * creates that network's WorkbenchAppData, overwrites only the fields the change carries, stores
 * the entry back, and returns the same state object it received.
 */
package com.welbefen.kit.internal.state.impl;

import com.welbefen.kit.internal.common.bean.appstore.WorkbenchAppState;
import com.welbefen.kit.internal.common.bean.appstore.WorkbenchInfo;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

import unnamed.StateStore;

public class WorkBenchAppStateImpl extends StateStore<WorkbenchAppState, WorkbenchAppState.ChangeData> {
    /**
     * volatile makes the double-checked lock in getInstance see a fully built instance, never a
     * half-constructed one published by another thread.
     */
    private volatile static WorkBenchAppStateImpl instance;

    private WorkBenchAppStateImpl() {
    }

    public static WorkBenchAppStateImpl getInstance() {
        if (instance == null) {
            //只有第一次创建实例才需要进入同步代码块
            synchronized (WorkBenchAppStateImpl.class) {
                //进入同步代码块后，再检查一次，如果仍然为null才创建实例
                if (instance == null) {
                    instance = new WorkBenchAppStateImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public WorkbenchAppState getInitialState() {
        return new WorkbenchAppState();
    }

    @Override
    public WorkbenchAppState reducer(WorkbenchAppState prevState, WorkbenchAppState.ChangeData changeData) {
        // A null change is a no-op and returns the previous state unchanged.
        if (changeData == null) {
            return prevState;
        }
        MXLog.log("apps", "[WorkbenchLog]WorkBenchAppStateImpl[reducer] start reducer changeData is {}", changeData);
        WorkbenchAppState.WorkbenchAppData workbenchAppData = prevState.ofNetWorkId(changeData.networkId);
        // A network id seen for the first time gets a fresh, empty entry.
        if (workbenchAppData == null) {
            workbenchAppData = new WorkbenchAppState.WorkbenchAppData();
        }
        List<WorkbenchInfo> workbenchInfos = changeData.workbenchAppList;
        // A null field in the change means "leave as is", so a change carrying only
        // workbenchShowInfo keeps the existing app list for that network.
        if (workbenchInfos != null) {
            workbenchAppData.setWorkbenchAppList(workbenchInfos);
        }
        WorkbenchAppState.WorkbenchShowInfo workbenchShowInfo = changeData.workbenchShowInfo;
        if (workbenchShowInfo != null) {
            workbenchAppData.setWorkbenchShowInfo(workbenchShowInfo);
        }
        WorkbenchAppState.ChangeWorkBenchShowInfo changeWorkBenchShowInfo = changeData.changeWorkBenchShowInfo;
        if (changeWorkBenchShowInfo != null) {
            workbenchAppData.setChangeWorkBenchShowInfo(changeWorkBenchShowInfo);
        }
        MXLog.log("apps", "[WorkbenchLog]WorkBenchAppStateImpl[reducer] end reducer, WorkbenchAppData is {}", workbenchAppData);
        // prevState is mutated in place and returned, so the old and new states are the same
        // object.
        prevState.addWorkbenchAppData(changeData.networkId, workbenchAppData);
        return prevState;
    }
}
