/*
 * Static lookup of the log directory. It delegates to the configured LogDirProvider, and returns
 * null after logging an error when the context or provider is missing.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * 日志目录分配器
 */
public class LogDirs {

	/**
	 * 日志代理
	 */
	private static LogDirProvider logAgent;

	/**
	 * 获取日志目录
	 */
	public static File getLogDirectory(Context context) {
		if (context == null) {
			ErrorLogger
					.log("ERROR: Context cannot be null.");
			return null;
		}

		if (logAgent != null) {
			return logAgent.getLogDir(context);
		} else {
			ErrorLogger
					.log("ERROR: XMSF not configure the instance of LogAgent.");
			return null;
		}
	}

}
