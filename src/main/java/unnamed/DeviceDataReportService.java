package unnamed;

import com.alipay.mobile.framework.service.annotation.OperationType;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Device Data Report Service class
 */
public interface DeviceDataReportService {

    /**
     * Device data report API.
     *
     * @param request {@link DataReportRequest}
     * @return {@link DataReportResult}
     */
    @OperationType(value = "alipay.security.device.data.report")
    public DataReportResult reportData(DataReportRequest request);
}
