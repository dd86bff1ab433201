package unnamed;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;

/**
 * Sends device data reports and error logs to the security service.
 */
public interface ReportApi {
    DataReportResult report(DataReportRequest request) throws InterruptedException;

    boolean reportJson(String json) throws JSONException;
}
