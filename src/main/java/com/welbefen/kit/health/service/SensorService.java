/*
 * Runs a foreground service that collects step data and posts today's count to the server once an
 * hour. onStartCommand enters the foreground, registers this class as listener on the step counter
 * or, lacking one, the accelerometer, then starts the hourly timer and registers a stop receiver.
 * onSensorChanged hands each reading to StepCounterProcessor or AccelerometerStepDetector. Each
 * timer tick uploads today's stored record and then stops the service if the per-user install flag
 * is false. The finish broadcast, stopSensorService and checkAppInstall all lead to onDestroy,
 * which releases the listener, the receiver and the timer.
 */
package com.welbefen.kit.health.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.MXHttpRequestInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

import unnamed.AccelerometerStepDetector;
import unnamed.DateFormatter;
import unnamed.NotificationHelper3;
import unnamed.PreferenceStore2;
import unnamed.StepCounterProcessor;
import unnamed.StepRecordUtil;

/**
 * 当前服务主要用来获取手机中的计步传感器数据
 * 每小时上传当前的步数数据到服务端
 */

public class SensorService extends Service implements SensorEventListener {

	/**
	 * Set in onCreate and used by every later registration and unregistration, so onStartCommand
	 * relies on onCreate having run first.
	 */
	private SensorManager sensorManager;
	/**
	 * Static, so one timer is shared by every instance of the service; scheduleUpload and
	 * onDestroy both cancel and clear it.
	 */
	private static Timer stepTimer;
	/**
	 * 60 * 60 * 1000 = 3,600,000 ms, the period between upload ticks.
	 */
	private final static int UPLOAD_INTERVAL_MS = 60 * 60 * 1000;// 60*60s*1000ms

	/**
	 * uploadSteps appends the step count to this path, so 5230 steps gives
	 * /api/app/running_man/step/5230.
	 */
	public static final String STEP_UPLOAD_PATH ="/api/app/running_man/step/";
	private final static int MAX_REPORT_LATENCY_US = 60000000;// 最大延时，传感器批量处理后才提交给 AP 处理，60s*1000us

	/**
	 * Guards both registration methods so the receiver is registered at most once and is
	 * unregistered only while this flag says it is registered.
	 */
	private boolean receiverRegistered = false;

	/**
	 * Reacts only to the action "<package>.finish". It detaches the sensor listener before
	 * stopSelf, and onDestroy detaches it again.
	 */
	private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if((context.getPackageName() + ".finish").equals(action)){
				MXLog.log("pedometer", "[SensorService] [BroadcastReceiver]stopSelf!");
				getSensorManager(SensorService.this).unregisterListener(SensorService.this);
				stopSelf();
			}
		}
	};


	private static SensorManager getSensorManager(SensorService sensorService) {

		return sensorService.sensorManager;

	}

	/**
	 * Scans the running services for one whose component matches this package and the given class
	 * name, and returns that service's process id. It returns -1 for a null context, a missing
	 * ActivityManager, an empty list or no match.
	 */
	private static int isServiceRunning(Context context,
	                                    Class<SensorService> serviceClass) {
		if (null == context)
			return -1;

		ActivityManager activityManager = null;
		activityManager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);

		if (activityManager == null)
			return -1;

		List<ActivityManager.RunningServiceInfo> serviceList =
				activityManager.getRunningServices(Integer.MAX_VALUE);

		if (serviceList == null || serviceList.isEmpty()) {
			return -1;
		}

		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			ComponentName serviceName = serviceInfo.service;
			if (serviceName == null)
				continue;
			if (!serviceName.getPackageName().equals(context.getPackageName()))
				continue;
			if (!serviceClass.getName().equals(serviceName.getClassName()))
				continue;

			return serviceInfo.pid;
		}

		return -1;
	}

	/**
	 * Reads the same per-user install flag as SensorReceiver and stops the service when the flag
	 * is false. It runs on the timer thread right after each upload, so that tick's upload is
	 * still sent before the service stops.
	 */
	private void checkAppInstall(){
		MXCurrentUser mxCurrentUser= MXAPI.getInstance(this).currentUser();
		int currentUserID=0;
		if (mxCurrentUser!=null){
			currentUserID= mxCurrentUser.getId();
		}
		String key="health_install"+currentUserID;
		boolean isInstall=  new PreferenceStore2(this).getBoolean(key,false);

		if(!isInstall){
			MXLog.log("pedometer", "=====[checkAppInstall]=====running_man is unInstall====================");
			stopSelf();
		}else {
			MXLog.log("pedometer", "=====[checkAppInstall]=====running_man is install====================");

		}

	}

	//判断当前系统对于传感器的支持状态
	private boolean hasStepSensor(Context context) {
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
		Sensor detecorSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		// Returns true when either the step counter or the step detector exists. onStartCommand
		// also requires the counter itself, so a device with only a detector falls back to the
		// accelerometer.
		if (countSensor != null || detecorSensor != null) {
			return true;
		} else {
			return false;
		}
	}

	private void registerStopReceiver() {
		if(!receiverRegistered){
			IntentFilter filter = new IntentFilter();
			filter.addAction(getPackageName() + ".finish");
			// The receiver is exported but guarded by the app signature permission, so only
			// senders that hold that permission can deliver the finish broadcast.
			registerReceiver(stopReceiver, filter, MXKit.getInstance().getAppSignaturePermission(),
				null, Context.RECEIVER_EXPORTED);
			receiverRegistered = true;
		}
	}

	/**
	 * Passes the current proxy port so onStartCommand can restore it inside the service. Because
	 * startForegroundService is used, the service must call startForeground soon after it starts.
	 */
	public static void startSensorService(Context context) {
		Intent intent = new Intent(context, SensorService.class);
		intent.putExtra("proxy_port", MXKit.getInstance().getProxyPort());
		context.startForegroundService(intent);
	}

	//定时任务每隔一个小时上传一次
	private void scheduleUpload() {
		// Any earlier timer is cancelled first, so repeated onStartCommand calls keep one schedule
		// instead of stacking uploads.
		if (stepTimer != null)
		{
			stepTimer.cancel();
			stepTimer = null;
		}
		stepTimer = new Timer();
		// A delay of 0 makes the first upload happen at once; later uploads follow every
		// UPLOAD_INTERVAL_MS on the Timer's own background thread.
		stepTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				uploadSteps();
				checkAppInstall();
			}
		}, 0, UPLOAD_INTERVAL_MS);
	}

	public static void stopSensorService(Context context) {
		Intent intent = new Intent(context, SensorService.class);
		context.stopService(intent);
	}

	private void unregisterStopReceiver() {
		if (receiverRegistered) {
			receiverRegistered = false;
		unregisterReceiver(stopReceiver);
		}
	}

	public synchronized static void logStopSelf(Context context) {
		MXLog.log("pedometer", "[SensorService] [BroadcastReceiver]stopSelf!");
	}


	private void uploadSteps(){
		MXCurrentUser mxCurrentUser= MXAPI.getInstance(this).currentUser();
		int currentUserID=0;
		if (mxCurrentUser!=null){
			currentUserID= mxCurrentUser.getId();
		}else {
			// Without a signed-in user nothing is uploaded.
			return;
		}


		PreferenceStore2 p = new PreferenceStore2(this);
		// The stored record holds a date and a step count; splitStepRecord gives the date at index
		// 0 and the count at index 1. The default record is used when nothing is stored for this
		// user.
		String todayStep = p
				.getString("health_sp_today_step"+currentUserID, StepRecordUtil.defaultStepRecord());
		String[] dayNStep = StepRecordUtil.splitStepRecord(todayStep);

		String date = dayNStep[0];

		// A record from an earlier day is not uploaded, so a previous day's count is not posted as
		// today's.
		if(!TextUtils.equals(date,DateFormatter.today())){
			MXLog.log("pedometer", "not today");
			return;
		}
		MXLog.log("pedometer","Start upLoad steps to server,step count is "+dayNStep[1]+",currentUserID is ["+currentUserID+"]----loginName is ["+mxCurrentUser.getLoginName()+"]");


		if(TextUtils.equals(date,DateFormatter.today())){
				List<NameValuePair>  params=new ArrayList<>();
				String requestUrl=STEP_UPLOAD_PATH+dayNStep[1];
				final MXCurrentUser user=mxCurrentUser;

				MXHttpRequestInfo mxHttpRequestInfo=new MXHttpRequestInfo();
				mxHttpRequestInfo.setMethod("POST");
				mxHttpRequestInfo.setRequestUrl(requestUrl);
				mxHttpRequestInfo.setParams(params);
				mxHttpRequestInfo.setHeaders(null);
				mxHttpRequestInfo.setFileUrls(null);
				// The request is silent and its callbacks only log. A failed upload is next
				// attempted on the following hourly tick.
				mxHttpRequestInfo.setSilent(true);

				MXAPI.getInstance(this).invokeRequest(mxHttpRequestInfo, new MXRequestCallBack(this){
					@Override
					public void onSuccess(String stringResult) {

						MXLog.log("pedometer"," upLoad success ["+user.getLoginName()+"]");
					}

					@Override
					public void onFailure(MXError error) {
						MXLog.log("pedometer"," upLoad failure");
					}
				});
		}

	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		//获取传感器管理者
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
		String time=  DateFormatter.formatNow(df);
		MXLog.log("pedometer","time:===="+time+"========SensorService [onDestroy] ");
		// Undoes what onStartCommand set up, releasing the listener, the receiver and the shared
		// timer so a later start begins cleanly.
		sensorManager.unregisterListener(this);
		unregisterStopReceiver();
		if (stepTimer != null) {
			stepTimer.cancel();
			stepTimer = null;
		}
	}

	/**
	 * The notification id given to startForeground; Android requires it to be non-zero.
	 */
	private static final int FOREGROUND_NOTIFICATION_ID = 0x03EC;

	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		if (type == Sensor.TYPE_STEP_COUNTER) {
			// The step counter reports a cumulative count as a float in values[0];
			// StepCounterProcessor turns it into stored figures.
			float step = event.values[0];
			StepCounterProcessor.getInstance().onStepCounted(step, this);
		} else if (type == Sensor.TYPE_ACCELEROMETER) {

			AccelerometerStepDetector.getInstance().onSensorValues(event.values, this);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent. No port is read then, and the setup below
		// still runs.
		int proxyPort = -1;
		if (intent != null) {
			proxyPort = intent.getIntExtra("proxy_port", -1);
		}
		// A value of -1 means no port was delivered, so the kit keeps its current port.
		if (proxyPort != -1) {
			MXKit.getInstance().setProxyPort(proxyPort);
		}

		Notification notification = NotificationHelper3.createNotification(this,
				"channel_id_sensor",
				"channel_name_sensor",
				"正在使用健步走服务");
		// This call comes early because a service started with startForegroundService must enter
		// the foreground promptly or the system ends the app.
		startForeground(FOREGROUND_NOTIFICATION_ID, notification);

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        String time= DateFormatter.formatNow(df);
        MXLog.log("pedometer","time:===="+time+"========SensorService [onStartCommand] ");
  		if(hasStepSensor(this) && sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null) {
			Sensor countSensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

			// The last argument is the maximum report latency in microseconds: 300,000,000 us =
			// 300 s, so the hardware may batch step events for up to five minutes before
			// delivering them.
			sensorManager.registerListener(this, countSensor, SensorManager.SENSOR_DELAY_NORMAL, 300000000);

		} else {
			Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			// The accelerometer fallback delivers raw samples at the UI rate, and
			// AccelerometerStepDetector counts steps from them.
			sensorManager.registerListener(this, sensor,
					//延时：在获得多少时间后，从传感器获得数据。
					SensorManager.SENSOR_DELAY_UI);
		}
		// Runs on every start command, so the timer restarts and uploads at once each time;
		// registerStopReceiver does nothing after its first call.
		scheduleUpload();
		registerStopReceiver();
		// Service's default result is START_STICKY, which is why a null intent can arrive after
		// the system restarts the service.
		return super.onStartCommand(intent, flags, startId);
	}
}
