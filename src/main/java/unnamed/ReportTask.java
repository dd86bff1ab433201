package unnamed;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

/**
 * Sends one device data report and hands the result to DataReporter; a failed call gives an
 * unsuccessful result carrying the error.
 */
final class ReportTask implements Runnable {
    private final DataReporter reporter;
    private final DataReportRequest request;

    ReportTask(DataReporter reporter, DataReportRequest request) {
        this.reporter = reporter;
        this.request = request;
    }

    @Override
    public void run() {
        try {
            DataReporter.lastResult = reporter.statService.reportData(request);
        } catch (Throwable e) {
            DataReportResult result = new DataReportResult();
            result.success = false;
            result.resultCode = "static data rpc upload error, " + e;
            DataReporter.lastResult = result;
        }
    }
}
