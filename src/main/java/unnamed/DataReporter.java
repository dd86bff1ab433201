/*
 * A singleton that builds two RPC service proxies for one gateway address: reportJson sends
 * encoded error-log JSON, and report sends device data on a separate thread and waits for a
 * result. The first getInstance call fixes the context and address; later arguments are ignored.
 */
package unnamed;

import android.content.Context;

import com.alipay.tscenter.biz.rpc.report.general.model.DataReportRequest;
import com.alipay.tscenter.biz.rpc.report.general.model.DataReportResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据上报器
 */
public final class DataReporter implements ReportApi {
  private static DataReporter instance;

  private DataReporter(Context context, String serviceControlPoint) {
    // The served alipay RPC core: aa is the call parameters (a(url) sets the gateway), h the
    // client factory, whose a(interface, params) makes a service proxy.
    com.alipay.android.phone.mrpc.core.aa config = new com.alipay.android.phone.mrpc.core.aa();
    config.a(serviceControlPoint);
    clientFactory = new com.alipay.android.phone.mrpc.core.h(context);
    reportService = clientFactory.a(ErrorLogCollector.class, config);
    statService = clientFactory.a(DeviceDataReportService.class, config);
  }

  public static synchronized DataReporter getInstance(Context context,
                                                      String serviceControlPoint) {
    if (instance == null) {
      instance = new DataReporter(context, serviceControlPoint);
    }
    return instance;
  }

  /**
   * Clears the static lastResult and starts a ReportTask with this reporter and the request. It
   * then polls every 50 ms for up to 300000 ms (about five minutes) and returns lastResult as it
   * stands when polling ends, null if it was never set. It returns null at once when there is no
   * statService.
   */
  @Override
  public final synchronized DataReportResult report(DataReportRequest request)
      throws InterruptedException {
    if (statService != null) {
      lastResult = null;
      Thread t = new Thread(new ReportTask(this, request));
      t.start();

      int maxSecondToWait = 300000;
      while (lastResult == null && maxSecondToWait >= 0) {
        Thread.sleep(50);
        maxSecondToWait -= 50;
      }
    }
    return lastResult;
  }

  /**
   * Blank input returns false. Exceptions from the RPC call are swallowed and give false.
   * Otherwise the reply is parsed as JSON and its "success" field must hold a boolean; malformed
   * JSON throws JSONException.
   */
  @Override
  public final boolean reportJson(String json) throws JSONException {
    boolean result = false;
    if (ReportUtils.isBlank(json)) {
      return result;
    }
    if (reportService != null) {
      String response = null;
      try {
        response = reportService.collectErrorLog(ReportUtils.encode(json));
      } catch (Throwable t) {
      }
      if (!ReportUtils.isBlank(response)) {
        JSONObject jsonObject = new JSONObject(response);
        result = (Boolean) jsonObject.get("success");
      }
    }
    return result;
  }

  private com.alipay.android.phone.mrpc.core.w clientFactory = null;
  private ErrorLogCollector reportService = null;
  DeviceDataReportService statService = null;
  static volatile DataReportResult lastResult;
}
