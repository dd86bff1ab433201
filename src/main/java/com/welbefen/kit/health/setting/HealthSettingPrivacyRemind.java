/*
 * Shows a privacy screen with three switches (join the ranking, receive ranking messages, receive
 * like messages), each starting from one flag of the HealthSettingPO passed in the intent. Tapping
 * a row flips its switch, and each switch's change listener sends the new value through HealthApi.
 * The change is shown at once; if the request fails, the switch is set back while the reverting
 * flag is raised, so the undo does not send another request. No result is returned to the caller,
 * which refetches its settings on resume.
 */
package com.welbefen.kit.health.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.BaseActivity;
import com.welbefen.kit.health.bean.HealthSettingPO;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;

import unnamed.HealthApi;

public class HealthSettingPrivacyRemind extends BaseActivity{

    public static final String EXTRA_SETTING_PARAM  = "setting_param";

    private ImageButton backButton;
    private TextView titleView;
    private LinearLayout joinRankingLayout;
    private MXThemeSwitch joinRankingSwitch;
    private LinearLayout rankingMsgLayout;
    private MXThemeSwitch rankingMsgSwitch;
    private LinearLayout praiseMsgLayout;
    private MXThemeSwitch praiseMsgSwitch;
    private HealthSettingPO settingPo;
    private HealthApi healthPresenter;
    /**
     * True only while a failure callback is setting a switch back; the change listeners return at
     * once while it is set.
     */
    private boolean reverting;

    public static void startPrivacyRemind(Context fromActivity, HealthSettingPO settingPo) {
        Intent intent = new Intent(fromActivity, HealthSettingPrivacyRemind.class);
        intent.putExtra(EXTRA_SETTING_PARAM, settingPo);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_health_setting_privacy_remind);
        // Order matters: settingPo must be read before initView, and initView must run before
        // bindListeners so the initial setChecked calls send no requests.
        handleIntent();
        healthPresenter = new HealthApi();
        findViewById();
        initView();
        bindListeners();
    }

    private void findViewById() {
        backButton = (ImageButton) findViewById(R.id.mx_health_header_left);
        titleView = (TextView) findViewById(R.id.mx_health_header_title);
        joinRankingLayout = (LinearLayout) findViewById(R.id.mx_health_join_ranking_layout);
        joinRankingSwitch = (MXThemeSwitch) findViewById(R.id.mx_health_join_ranking_check);
        rankingMsgLayout = (LinearLayout) findViewById(R.id.mx_health_receive_ranking_msg_layout);
        rankingMsgSwitch = (MXThemeSwitch) findViewById(R.id.mx_health_receive_ranking_msg_check);
        praiseMsgLayout = (LinearLayout) findViewById(R.id.mx_health_receive_praise_msg_layout);
        praiseMsgSwitch = (MXThemeSwitch) findViewById(R.id.mx_health_receive_praise_msg_check);
        titleView.setText(R.string.mx_health_privacy_setting);
    }

    private void handleIntent() {
        settingPo = (HealthSettingPO)getIntent().getSerializableExtra(EXTRA_SETTING_PARAM);
    }

    private void initView() {
        // settingPo must be present in the intent, and each switch starts from the value it holds.
        joinRankingSwitch.setChecked(settingPo.isJoin_ranking());
        rankingMsgSwitch.setChecked(settingPo.isRev_ranking());
        praiseMsgSwitch.setChecked(settingPo.isRev_like());
    }

    private void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each row flips its switch, and that change goes through the switch's change listener, so
        // a row tap also sends a request.
        joinRankingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinRankingSwitch.setChecked(!joinRankingSwitch.isChecked());
            }
        });

        rankingMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rankingMsgSwitch.setChecked(!rankingMsgSwitch.isChecked());
            }
        });

        praiseMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                praiseMsgSwitch.setChecked(!praiseMsgSwitch.isChecked());
            }
        });

        joinRankingSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(MXThemeSwitch buttonView, final boolean isChecked) {
               // Skips the request when the change comes from the revert in the failure callback.
               if (reverting) {
                   return;
               }
               // isChecked is final so the failure callback can restore the opposite value:
               // turning the switch on and failing sets it back to off.
               healthPresenter.joinRanking(isChecked, new WBViewCallBack(HealthSettingPrivacyRemind.this){
                   @Override
                   public void failure(MXError error) {
                     super.failure(error);
                     // The flag is raised only around the revert and lowered right after, so later
                     // user taps are handled normally.
                     reverting = true;
                     joinRankingSwitch.setChecked(!isChecked);
                     reverting = false;
                   }

                   @Override
                   public void success(Object object) {
                       // On success the switch keeps the user's choice; settingPo on this screen
                       // is left as it was.
                       super.success(object);
                   }
               });
           }
       });

       rankingMsgSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(MXThemeSwitch buttonView, final boolean isChecked) {
               // Uses the same guard as the ranking switch, so reverts are not sent.
               if (reverting) {
                   return;
               }
               // Sends whether ranking messages are received; on failure the switch is restored in
               // the same guarded way.
               healthPresenter.revRanking(isChecked, new WBViewCallBack(HealthSettingPrivacyRemind.this) {
                   @Override
                   public void failure(MXError error) {
                       super.failure(error);
                       reverting = true;
                       rankingMsgSwitch.setChecked(!isChecked);
                       reverting = false;
                   }

                   @Override
                   public void success(Object object) {
                       super.success(object);
                   }
               });
           }
       });
       praiseMsgSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(MXThemeSwitch buttonView, final boolean isChecked) {
               if (reverting) {
                   return;
               }
               // Sends whether like messages are received; on failure the switch is restored under
               // the reverting guard.
               healthPresenter.revLike(isChecked, new WBViewCallBack(HealthSettingPrivacyRemind.this) {
                   @Override
                   public void failure(MXError error) {
                       super.failure(error);
                       reverting = true;
                       praiseMsgSwitch.setChecked(!isChecked);
                       reverting = false;
                   }

                   @Override
                   public void success(Object object) {
                       super.success(object);
                   }
               });
           }
       });
     }
}
