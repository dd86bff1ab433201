/*
 * Declares two remote calls, each tied by its OperationType annotation to a named operation: one
 * sends a device data report request and returns its result, the other fetches an app list result
 * for a user id.
 */
package unnamed;

import com.alipay.mobile.framework.service.annotation.OperationType;

import com.alipay.tscenter.biz.rpc.vkeydfp.request.DeviceDataReportRequest;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.AppListResult;
import com.alipay.tscenter.biz.rpc.vkeydfp.result.DeviceDataReportResult;

public interface DeviceDataRpc {
    /**
     * 采集静态数据
     */
    @OperationType("alipay.security.vkeyDFP.staticData.report")
    DeviceDataReportResult reportDeviceData(DeviceDataReportRequest request);

    /**
     * 获取应用列表数据
     */
    @OperationType("alipay.security.vkeyDFP.appList.get")
    AppListResult fetchAppList(String userId);

}
