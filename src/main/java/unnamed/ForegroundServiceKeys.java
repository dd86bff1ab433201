/*
 * String constants for a foreground service: keys for its notification and task configuration,
 * intent action names for start, stop, all, running a task and updating the notification, and
 * error codes.
 */
package unnamed;

class ForegroundServiceKeys {
	static final String NOTIF_CONFIG_KEY = "com.supersami.foregroundservice.notif_config";
	static final String TASK_CONFIG_KEY = "com.supersami.foregroundservice.task_config";

	static final String ACTION_SERVICE_START = "com.supersami.foregroundservice.service_start";
	static final String ACTION_SERVICE_STOP = "com.supersami.foregroundservice.service_stop";
	static final String ACTION_SERVICE_ALL = "com.supersami.foregroundservice.service_all";
	static final String ACTION_RUN_TASK = "com.supersami.foregroundservice.service_run_task";
    static final String ACTION_UPDATE_NOTIFICATION = "com.supersami.foregroundservice.service_update_notification";

	/**
	 * The error codes are bare strings, without the package prefix that the keys and actions
	 * carry.
	 */
	static final String ERROR_INVALID_CONFIG_CODE = "ERROR_INVALID_CONFIG";
	static final String ERROR_SERVICE_ERROR_CODE = "ERROR_SERVICE_ERROR";
	static final String ERROR_ANDROID_VERSION_CODE = "ERROR_ANDROID_VERSION";
}
