/*
 * Plugin entry point for the health features: init starts step sensing, start opens a screen
 * chosen from the extended parameters, and uninstall undoes the install. Routing goes through
 * startActivity, which opens the ranking when there are no parameters. Otherwise it parses
 * "key=value&key=value" pairs and dispatches on the open-path value to the settings, ranking or
 * personal main page screen. startSensorService and unInstallApp share one per-user boolean
 * preference, "health_install" followed by the user id, set to true and false respectively. Each
 * of them also starts or stops the sensor service.
 */
package com.welbefen.kit.health;

import android.content.Context;
import android.text.TextUtils;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.health.service.SensorService;
import com.welbefen.kit.health.setting.HealthSettingActivity;
import com.welbefen.kit.plugin.android.MXPlugin;

import java.util.HashMap;
import java.util.Map;

import unnamed.PreferenceStore2;

/**
 * 运动宝接口; also the health app's launcher (its package's android/config.properties names it): the
 * app centre starts it, initialises it after the install and at its start, and uninstalls it.
 */
public class MXHealth extends MXPlugin {
	
	/**
	 * 运动号入口标识
	 */
	public final static String OPEN_PATH = "health_open_path";
	/**
	 * 设置
	 */
	public final static String OPEN_SETTING = "health_setting";
	/**
	 *显示排名的时候携带的参数
	 */
	public final static String RANKING_PARAM = "ranking_param";
	/**
	 *排名
	 */
	public final static String OPEN_RANKING = "health_ranking";
    /**
	 * 进入排名成员主页,存放userid的key
     */
    public final static String RANKING_MAIN_PAGE_USER_ID = "health_main_page_user_id";

    /**
	 * 进入排名成员主页,存放用户名字的key
     */
    public final static String RANKING_MAIN_PAGE_USER_NAME = "health_main_page_user_name";

    /**
	 * 进入排名成员主页,用于判断是否为第一名
     */
    public final static String RANKING_MAIN_PAGE_IS_FIRST_PLACE = "health_main_page_is_first_place";

    /**
	 * 进入排名成员主页,用于存入进入排名成员主页需要设置底部的APP主页信息
     */
    public final static String RANKING_MX_APP_INFO = "health_mx_app_info";


    /**
	 * 个人主页
     */
    public final static String OPEN_MAIN_PAGE = "health_main_page";


    public final static String MAIN_PAGE_PARAM = "main_page_param";
	/**
	 *设置的时候携带的参数
	 */
	public final static String SETTING_PARAM = "setting_param";
	/**
	 * getInstance creates this on its first call and returns the same object afterwards; the
	 * public constructor can still create separate instances.
	 */
	private static MXHealth mxHealth;
	
	public MXHealth(){
		
	}

	@Override
	public void init(Context context) {
		startSensorService(context);
	}

	@Override
	public void start(Context context, MXAppInfo appInfo, String params, String extParams) {
		startActivity(context, appInfo, extParams);
	}

	@Override
	public void uninstall(Context context, MXAppInfo appInfo) {
		unInstallApp(context, appInfo);
	}

	public static MXHealth getInstance(){
		if(mxHealth==null){
			mxHealth = new MXHealth();
		}
		return mxHealth;
	}
	
	/**
	 * 解析扩展参数
	 */
	private Map<String, String> parseExtParams(String extendedParams) {
		Map<String, String> params = new HashMap<String, String>();
		// Example: "health_open_path=health_ranking&ranking_param=x" gives two entries. A piece
		// like "a=b=c" or "a=" does not split into exactly two parts and is dropped. For a
		// repeated key, the later value wins, and values are not URL-decoded.
		String[] extArray = extendedParams.split("&");
		for (String param : extArray) {
			String[] keyValue = param.split("=");
			if (keyValue.length == 2) {
				params.put(keyValue[0], keyValue[1]);
			}
		}
		return params;
	}
	
	/**
	 * 启动
	 */
	public void startActivity(Context context,MXAppInfo appInfo,String extendedParams) {
		/**
		 * 如果扩展参数为空，则直接拉起排名
		 */
		if (TextUtils.isEmpty(extendedParams)) {
			RankingsActivity.startWithAppInfo(context, null,appInfo);
			return;
		}

		Map<String, String> params = parseExtParams(extendedParams);
		// If the open path is missing or matches none of the three branches below, nothing is
		// started.
		String openPath = params.get(OPEN_PATH);
		/**
		 * 跳转到运动宝设置页
		 */
		if (TextUtils.equals(openPath, OPEN_SETTING)) {
			String settingParams = params.get(SETTING_PARAM);
			HealthSettingActivity.startHealthSetting(context,appInfo,settingParams);
		/**
		 * 跳转到排名页
		 */
		} else if (TextUtils.equals(openPath, OPEN_RANKING)) {
			String rankingParams = params.get(MXHealth.RANKING_PARAM);
			RankingsActivity.startWithAppInfo(context, rankingParams,appInfo);

		/**
		 * 跳转到个人主页
		 */
		} else if(TextUtils.equals(openPath,OPEN_MAIN_PAGE)){
            String mainPageParams = params.get(MAIN_PAGE_PARAM);
			// A missing or non-numeric main_page_param opens the ranking instead.
			int userId;
			try {
				userId = Integer.valueOf(mainPageParams);
			} catch (NumberFormatException e) {
				RankingsActivity.startWithAppInfo(context, null,appInfo);
				return;
			}

            MainPageActivity.start(context, userId,null,false);
		}
	}
	
	public void startSensorService(Context context){
		/**
		 * 控制服务的开启
		 */
			if(MXAPI.getInstance(context).isFeatureEnable(context, "running_man")){
				MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
				// With no current user the id stays 0, so the key becomes "health_install0".
				int userId = 0;
				if(currentUser!=null){
					userId = currentUser.getId();
				}
				PreferenceStore2 store2 = new PreferenceStore2(context);
				// For user 42 the key is "health_install42"; unInstallApp writes false to the same
				// key.
				store2.putBoolean("health_install"+userId, true);
				com.welbefen.kit.health.service.SensorService.startSensorService(context);
			}
	}
	
	public void unInstallApp(Context context,MXAppInfo appInfo){
			MXCurrentUser currentUser = MXAPI.getInstance(context).currentUser();
			// Uses the same 0 fallback as startSensorService so both methods resolve to the same
			// key.
			int userId = 0;
			if(currentUser!=null){
				userId = currentUser.getId();
			}
			PreferenceStore2 store2 = new PreferenceStore2(context);
			// Unlike startSensorService, this runs without checking the feature switch, so the
			// flag is cleared and the service stopped on every uninstall.
			store2.putBoolean("health_install"+userId, false);
			com.welbefen.kit.health.service.SensorService.stopSensorService(context);
	}
}
