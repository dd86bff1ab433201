/*
 * Caches workbench display state per network, keyed by the network id string, in a map that is
 * safe for single put and get calls from several threads. Each entry holds the list of
 * workbenches, the workbench chosen for display, and an optional record of a display change with
 * its reason. ChangeData carries the same three parts plus its own networkId, through public
 * fields. Equality on WorkbenchShowInfo ignores its version, so two show states that differ only
 * in version compare equal.
 */
package com.welbefen.kit.internal.common.bean.appstore;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.ui.appcenter.AppCenterHomeView;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WorkbenchAppState implements Serializable {

    /**
     * synchronizedMap guards single put and get calls, but iterating its views still needs a
     * synchronized block on the map. The backing HashMap accepts null keys and values, so a null
     * from get can mean either a missing key or a stored null.
     */
    private Map<String, WorkbenchAppData> workbenchAppDataOfNetworkId = Collections.synchronizedMap(new HashMap<>());

    /**
     * Replaces any entry already stored for the same networkId, so the last call wins.
     */
    public void addWorkbenchAppData(String networkId, WorkbenchAppData workbenchAppData) {
        workbenchAppDataOfNetworkId.put(networkId, workbenchAppData);
    }

    /**
     * Returns null when nothing has been added for this networkId.
     */
    public WorkbenchAppData ofNetWorkId(String networkId) {
        return workbenchAppDataOfNetworkId.get(networkId);
    }


    /**
     * The per-network entry stored in the outer map; it does not hold its own networkId, since the
     * map key supplies it.
     */
    public static class WorkbenchAppData implements Serializable {

        private List<WorkbenchInfo> workbenchAppList;

        private WorkbenchShowInfo workbenchShowInfo;

        private ChangeWorkBenchShowInfo changeWorkBenchShowInfo;

        public ChangeWorkBenchShowInfo getChangeWorkBenchShowInfo() {
            return changeWorkBenchShowInfo;
        }

        public List<WorkbenchInfo> getWorkbenchAppList() {
            return workbenchAppList;
        }

        public WorkbenchShowInfo getWorkbenchShowInfo() {
            return workbenchShowInfo;
        }

        public void setChangeWorkBenchShowInfo(ChangeWorkBenchShowInfo changeWorkBenchShowInfo) {
            this.changeWorkBenchShowInfo = changeWorkBenchShowInfo;
        }

        public void setWorkbenchAppList(List<WorkbenchInfo> workbenchAppList) {
            this.workbenchAppList = workbenchAppList;
        }

        public void setWorkbenchShowInfo(WorkbenchShowInfo workbenchShowInfo) {
            this.workbenchShowInfo = workbenchShowInfo;
        }

        /**
         * Leaves out workbenchAppList, so the printed text stays short even when the list is long.
         */
        @Override
        public String toString() {
            return "WorkbenchAppData{" +
                    "changeWorkBenchShowInfo=" + changeWorkBenchShowInfo +
                    ", workbenchShowInfo=" + workbenchShowInfo +
                    '}';
        }
    }


    /**
     * A standalone change record with public mutable fields and no accessors; unlike
     * WorkbenchAppData, it names its network through networkId.
     */
    public static class ChangeData implements Serializable {


        public ChangeWorkBenchShowInfo changeWorkBenchShowInfo;


        public WorkbenchShowInfo workbenchShowInfo;

        public List<WorkbenchInfo> workbenchAppList;

        public String networkId;

        /**
         * Like WorkbenchAppData.toString, this leaves out workbenchAppList.
         */
        @Override
        public String toString() {
            return "ChangeData{" +
                    "networkId='" + networkId + '\'' +
                    ", changeWorkBenchShowInfo=" + changeWorkBenchShowInfo +
                    ", workbenchShowInfo=" + workbenchShowInfo +
                    '}';
        }
    }

    /**
     * Java serialization writes enum constants by name, so renaming a constant breaks previously
     * stored ChangeWorkBenchShowInfo objects, while reordering the constants does not.
     */
    public enum ChangeType {

        /*
         * App 未找到
         */
        NOT_FOUND,

        PERMISSION,

        NONE
    }

    /**
     * Pairs a new show state with the ChangeType reason that caused it; both stay null until set.
     */
    public static class ChangeWorkBenchShowInfo implements Serializable {

        private ChangeType changeReason;

        private WorkbenchShowInfo workbenchShowInfo;

        public ChangeType getChangeReason() {
            return changeReason;
        }

        public WorkbenchShowInfo getWorkbenchShowInfo() {
            return workbenchShowInfo;
        }

        public void setChangeReason(ChangeType changeReason) {
            this.changeReason = changeReason;
        }

        public void setWorkbenchShowInfo(WorkbenchShowInfo workbenchShowInfo) {
            this.workbenchShowInfo = workbenchShowInfo;
        }

        @Override
        public String toString() {
            return "ChangeWorkBenchShowInfo{" +
                    "changeReason=" + changeReason +
                    ", workbenchShowInfo=" + workbenchShowInfo +
                    '}';
        }
    }

    public static class WorkbenchShowInfo implements Serializable {

        private JSONObject createParam;
        /**
         * Holds the view's Class object rather than an instance, which keeps this state
         * serializable without a view.
         */
        private Class<? extends AppCenterHomeView> homeView;
        private WorkbenchInfo readyShowWorkbench;
        /**
         * version is left out of equals and hashCode, so it never affects equality or hashing.
         */
        private int version;

        public JSONObject getCreateParam() {
            return createParam;
        }

        public Class<? extends AppCenterHomeView> getHomeView() {
            return homeView;
        }

        public WorkbenchInfo getReadyShowWorkbench() {
            return readyShowWorkbench;
        }

        public int getVersion() {
            return version;
        }

        public void setCreateParam(JSONObject createParam) {
            this.createParam = createParam;
        }

        public void setHomeView(Class<? extends AppCenterHomeView> homeView) {
            this.homeView = homeView;
        }

        public void setReadyShowWorkbench(WorkbenchInfo readyShowWorkbench) {
            this.readyShowWorkbench = readyShowWorkbench;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Two show infos with the same workbench, view class and create parameters are equal even
         * with versions 1 and 2. readyShowWorkbench is compared through WorkbenchInfo.equals,
         * which checks only workbenchId, appId and networkId.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WorkbenchShowInfo that = (WorkbenchShowInfo) o;
            return Objects.equals(readyShowWorkbench, that.readyShowWorkbench) &&
                    Objects.equals(homeView, that.homeView) &&
                    Objects.equals(createParam, that.createParam);
        }

        @Override
        public int hashCode() {

            // Hashes the same three fields that equals compares, which keeps equal objects in the
            // same bucket.
            return Objects.hash(readyShowWorkbench, homeView, createParam);
        }

        @Override
        public String toString() {
            return "WorkbenchShowInfo{" +
                    "readyShowWorkbench=" + readyShowWorkbench +
                    ", homeView=" + homeView +
                    ", createParam=" + createParam +
                    ", version=" + version +
                    '}';
        }
    }
}
