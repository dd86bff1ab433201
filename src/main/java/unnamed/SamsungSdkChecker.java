package unnamed;

import android.content.Context;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * 接口用来检查当前手机是否支持三星终端。
 */
public interface SamsungSdkChecker {

  /**
   * 初始化三星终端的sdk，如果设备是三星手机，则进行初始化操作否则抛出SsdkUnsupportedException异常。
   *
   * @param context
   * @throws SsdkUnsupportedException
   */
  void initialize(Context context) throws SsdkUnsupportedException;

  /**
   * 判断当前的手机是否支持三星终端。
   *
   * @return 如果设备支持三星终端返回true，否则返回false
   */
  boolean isSupported(int appVersionCode);

  /**
   * 获得三星sdk的版本号。
   *
   * @return 返回三星Sdk的版本号。
   */
  int getVersionCode();

  /**
   * 获得三星sdk的版本名称。
   *
   * @return 三星sdk的版本名称。
   */
  String getVersionName();

}
