/*
 * Test screen for step counting. It shows today's stored step count, lets the user start and stop
 * accelerometer readings, and lets them overwrite the stored count. Each reading is handed to the
 * shared StepManager, and the StepListener added in registerSensor writes the values it receives
 * into the count view. onPause always unregisters the sensor, onResume registers it again only
 * while the user's register choice stands, and onDestroy removes the listener.
 */
package com.welbefen.kit.plugin.android.pedometer;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.BaseActivity;

import unnamed.DateFormatter;
import unnamed.PedometerUtils;
import unnamed.PreferenceStore2;
import unnamed.StepManager;

public class PedometerActivity extends BaseActivity implements SensorEventListener {

    private SensorManager sensorManager;
    private boolean sensorRegistered;
    private TextView mx_pedometer_count;
    private Button register;
    private Button unRegister;
    private Button confirm;
    private EditText edit_view;
    private StepListener stepListener; // added once to the singleton StepManager, removed in onDestroy

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_pedometer_layout);
        mx_pedometer_count = (TextView) findViewById(R.id.mx_pedometer_count);
        register = (Button) findViewById(R.id.register);
        unRegister = (Button) findViewById(R.id.unRegister);
        edit_view = (EditText) findViewById(R.id.edit_view);
        confirm = (Button) findViewById(R.id.confirm);
        MXCurrentUser user = MXAPI.getInstance(PedometerActivity.this).currentUser();
        // With no signed-in user the id is 0, so the key becomes "health_sp_today_step0".
        final int uid = user != null ? user.getId() : 0;
        final PreferenceStore2 sp = new PreferenceStore2(this);
        // The confirm button stores this value as date and count joined by a comma; element 1 of
        // what PedometerUtils.parseSteps returns is shown, and the fallback text is parsed when
        // nothing is stored.
        String todayRaw = sp.getString("health_sp_today_step" + uid, "哈哈哈,获取失败");
        String[] value = PedometerUtils.parseSteps(todayRaw);
        mx_pedometer_count.setText(value[1]);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerSensor();
                // The view is reset to 0 when counting starts; listener updates overwrite it
                // later.
                mx_pedometer_count.setText(String.valueOf(0));
            }
        });
        unRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unRegisterSensor();
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = edit_view.getText().toString().trim();
                // A blank field is saved as a count of 0; other text is stored as typed, without
                // checking that it is a number.
                s = TextUtils.isEmpty(s) ? "0" : s;
                sp.putString("health_sp_today_step" + uid,  DateFormatter.getCurrentDate() + "," + s);
            }
        });

    }

    /**
     * Each call gets the sensor service and registers the accelerometer at UI rate; the first also
     * adds the screen's step listener to StepManager.
     */
    private void registerSensor() {
        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_UI);
        sensorRegistered = true;

        // The null check keeps repeated register taps from adding more than one listener to the
        // shared StepManager.
        if (stepListener == null) {
            StepManager.getInstance().addStepListener(stepListener = new StepListener() {
                @Override
                public void stepChange(int value) {
                    mx_pedometer_count.setText(String.valueOf(value));
                }
            });
        }
    }


    /**
     * 步数更新接口
     */
    public interface StepListener {
        public void stepChange(int value);
    }

    /**
     * Does nothing if registerSensor has not run yet, because sensorManager is only assigned there.
     */
    private void unRegisterSensor() {
        // Cleared first so that onResume does not register the sensor again after the user stopped
        // it.
        sensorRegistered = false;
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause unregisters without clearing sensorRegistered, so a screen that was counting
        // picks up again on return.
        if (sensorRegistered && sensorManager != null) {
            Sensor stepSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, stepSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }


    @Override
    protected void onDestroy() {
        // StepManager is a singleton: a listener left on it keeps this screen and its views alive.
        StepManager.getInstance().removeStepListener(stepListener);
        super.onDestroy();
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        // The raw accelerometer values (x, y and z axes) go to StepManager together with this
        // activity; nothing here decides what counts as a step.
        StepManager.getInstance().updateSensorValues(values, this);


    }

    /**
     * Accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
