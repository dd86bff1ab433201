/*
 * Shows the app id, params and ext params of a TestParams received as a serializable Intent extra
 * under TestPlugin.TEST_PARAMS. onCreate sets the layout, reads the extra and then fills the
 * views. That order is required because initView uses both the views and testParams, and the extra
 * must be present.
 */
package com.welbefen.kit.plugin.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.welbefen.kit.R;

public class ShowParamsActivity extends Activity{
	private TextView appid;
	private TextView params;
	private TextView extParams;
	private TestParams testParams;
	
	private void handleIntentData() {
		Intent intent = getIntent();
		testParams = (TestParams) intent.getSerializableExtra(TestPlugin.TEST_PARAMS);
	}
	
	private void initView() {
		appid = (TextView) findViewById(R.id.tv_appid);
		params = (TextView) findViewById(R.id.tv_params);
		extParams = (TextView) findViewById(R.id.tv_extparams);
		
		appid.setText(testParams.getAppId());
		params.setText(testParams.getParams());
		extParams.setText(testParams.getExtParams());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mx_activity_testparams);
		handleIntentData();
		initView();
	}
}
