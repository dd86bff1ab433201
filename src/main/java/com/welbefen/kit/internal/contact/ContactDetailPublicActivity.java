/*
 * Shows the detail page of a public account, loaded either by the ocu id string or by the person
 * id passed in the Intent. onCreate reads the extras and the current identity id, then one of two
 * loaders asks ConversationService for a ConversationOCUOwner. On success the result is stored in
 * personDetail, is_following is computed, and initScreen puts a ContactDetailPublicAccountScreen
 * into contactDetailLayout. On failure the content is hidden and the no-data layout is shown. Both
 * back paths return targetConversation as RESULT_OK when hasSwitched is set and targetConversation
 * is non-null; otherwise they finish with resultCode, which sendSuccessIntent raises to RESULT_OK.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationSelecterActivity;
import com.welbefen.kit.ui.chat.MXChatPluginMessge;

import unnamed.ConversationService;
import unnamed.PreferenceHelper;

/**
 * 公众号详情
 */
@SuppressLint("UseSparseArrays")
public class ContactDetailPublicActivity extends BaseActivity {

  /**
   * Created once by initScreen and reused on later calls; showFollowedScreen replaces it with a
   * new instance.
   */
  private ContactDetailPublicAccountScreen detailScreen = null;
  /**
   * -999 is the default when the Intent has no person id extra.
   */
  private int person_id = -999;
  private String public_ocu_id = null;
  /**
   * 联系人详情页详细信息
   * */
  private ConversationOCUOwner personDetail = null;
  /**
   * True when either the local membership check or the server's follow flag says so; it gates both
   * the share button's visibility and shareOcuCard.
   */
  private boolean is_following = false;

  private LinearLayout contactDetailLayout = null;
  private ImageButton leftImageButtonBack = null;
  private ImageButton rightbutton = null;
  private TextView titleView = null;
  public static final String EXTRA_PERSON_ID = "person_id";
  private ProgressBar progressBar;
  private LinearLayout noDataLayout;
  private ConversationService conversationService = null;
  public static final String EXTRA_PUBLIC_OCU_ID = "public_ocu_id";
  /**
   * 完成流程返回根页面
   * */
  private boolean mNeedBackToRoot = false;
  /**
   * Both fields are package-visible; when hasSwitched is true and targetConversation is non-null,
   * back returns that conversation instead of a bare result code.
   */
  boolean hasSwitched = false;
  Conversation targetConversation = null;
  private Conversation mSettingOrgConversation = null;

  private int currentIdentityId = -999;

  /**
   * Starts as RESULT_CANCELED, so a plain back reports cancel unless sendSuccessIntent or
   * finishWithResult has set RESULT_OK.
   */
  private int resultCode = Activity.RESULT_CANCELED;
  // 返回给上一页面的结果数据
  private Intent intent = new Intent();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mx_contact_noswitch_detail);
    mNeedBackToRoot = this.getIntent().getBooleanExtra("conversation_back", false);
    mSettingOrgConversation = (Conversation) getIntent().getSerializableExtra("setting_org_conversation");
    contactDetailLayout = (LinearLayout) findViewById(R.id.contact_detail_content);
    person_id = getIntent().getIntExtra(EXTRA_PERSON_ID, -999);
    public_ocu_id = getIntent().getStringExtra(EXTRA_PUBLIC_OCU_ID);
    // This identity id is passed to both detail lookups and to hasMember, so the current user must
    // already be cached before this screen opens.
    currentIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();
    conversationService = new ConversationService();
    init();
    // The ocu id takes precedence: when both extras are present, only the lookup by ocu id runs.
    if (!TextUtils.isEmpty(public_ocu_id)) {
      loadPublicDetail(public_ocu_id);
    } else {
      loadPersonDetail();
    }
  }

  private void init() {
    titleView = (TextView) findViewById(R.id.title_name);
    leftImageButtonBack = (ImageButton) findViewById(R.id.title_left_button);
    rightbutton = (ImageButton) findViewById(R.id.title_right_recommend);
    leftImageButtonBack.setVisibility(View.VISIBLE);
    rightbutton.setVisibility(View.GONE);
    noDataLayout = (LinearLayout) findViewById(R.id.nodata);
    leftImageButtonBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Same check as onKeyDown, so the title back button and the hardware back key give the
        // same result.
        if (hasSwitched && targetConversation != null) {
          ContactDetailPublicActivity.this.finishWithResult(targetConversation);
        } else {
          finishWithAnim();
        }
      }
    });
    // The button starts GONE in init; only updateShareButton makes it visible.
    rightbutton.setOnClickListener((View v) -> shareOcuCard());
    progressBar = (ProgressBar) findViewById(R.id.firstloading);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
    // Returning true consumes the key, so the default back handling does not finish the activity
    // without the result set here.
    case KeyEvent.KEYCODE_BACK:
      if (hasSwitched && targetConversation != null) {
        this.finishWithResult(targetConversation);
      } else {
        finishWithAnim();
      }
      return true;
    default:
      return super.onKeyDown(keyCode, event);
    }
  }

  private void finishWithResult(Conversation conversation) {
    resultCode = Activity.RESULT_OK;
    intent.putExtra("conversation_object", conversation);
    this.setResult(resultCode, intent);
    this.finish();
  }

  private void updateShareButton() {
    if (rightbutton == null) return;
    // Both conditions must hold; for example, a followed account with the preference off keeps the
    // button hidden.
    if (is_following && PreferenceHelper.getBoolean(this, "mx_share_ocu_card_enabled")) {
      rightbutton.setVisibility(View.VISIBLE);
    } else {
      rightbutton.setVisibility(View.GONE);
    }
  }

  private void shareOcuCard() {
    // The same two checks as updateShareButton are repeated, plus a null check, because
    // personDetail stays null until a load succeeds.
    if (is_following == false) return;
    if (PreferenceHelper.getBoolean(this, "mx_share_ocu_card_enabled") == false) return;
    if (personDetail == null) return;

    String avatarUrl = personDetail.getAvatar_url();
    String personName = personDetail.getPerson_name();

    JSONObject content = new JSONObject();
    content.put("name", personName);
    content.put("avatar_url", avatarUrl);
    // The id is sent as a string form of the public person id, not the ocu id extra.
    content.put("id", String.valueOf(personDetail.getPublic_person_id()));
    MXChatPluginMessge message = new MXChatPluginMessge(content.toJSONString(), "ocu_card");
    message.setBrief(getString(R.string.mx_chat_item_ocu) + personName);
    Intent intent = new Intent(ContactDetailPublicActivity.this, ConversationSelecterActivity.class);
    intent.putExtra("MXKIT_PLUGIN_MESSAGE", message);
    intent.putExtra("app2app_data_type", 9);
    startActivity(intent);
  }

  /**
   * Forces is_following to true and builds a fresh screen with true, discarding any earlier screen
   * so its follow state cannot linger.
   */
  public void showFollowedScreen() {
    is_following = true;
    updateShareButton();
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    detailScreen = new ContactDetailPublicAccountScreen(ContactDetailPublicActivity.this, personDetail, mSettingOrgConversation, true, public_ocu_id);
    detailScreen.setNeedBackToRoot(mNeedBackToRoot);
    contactDetailLayout.removeAllViews();
    contactDetailLayout.addView(detailScreen, lp);
  }

  /**
   * The order matters: finishWithAnim reads resultCode, so it must be set first.
   */
  public void sendSuccessIntent() {
    resultCode = Activity.RESULT_OK;
    finishWithAnim();
  }

  private void finishWithAnim() {
    setResult(resultCode);
    this.finish();
  }

  /**
   *
   * 获取用户详情
   **/
  private void loadPersonDetail() {

    progressBar.setVisibility(View.VISIBLE);
    conversationService.getOcuDetailByUserId(person_id, currentIdentityId, new WBViewCallBack(ContactDetailPublicActivity.this) {
      @Override
      public void failure(MXError error) {
        super.failure(error);
        progressBar.setVisibility(View.GONE);
        contactDetailLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public void success(Object result) {
        super.success(result);
        personDetail = (ConversationOCUOwner) result;
        // For example, no local membership but isFollowing() true still gives is_following true.
        // This loader uses isFollowing, while loadPublicDetail uses isFollowed_by_current.
        is_following = conversationService.hasMember(ContactDetailPublicActivity.this, currentIdentityId, person_id);
        is_following = is_following || personDetail.isFollowing();
        // The screen is built before the progress bar is hidden, so the spinner disappears only
        // once content is in place.
        initScreen();
        progressBar.setVisibility(View.GONE);
      }
    });
  }

  /**
   *
   * 根据公众号ID获取详情
   **/
  private void loadPublicDetail(String public_ocu_id) {

    progressBar.setVisibility(View.VISIBLE);
    conversationService.getOcuDetailByOcuId(public_ocu_id, currentIdentityId, new WBViewCallBack(ContactDetailPublicActivity.this) {
      @Override
      public void failure(MXError error) {
        super.failure(error);
        progressBar.setVisibility(View.GONE);
        contactDetailLayout.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public void success(Object result) {
        super.success(result);
        personDetail = (ConversationOCUOwner) result;
        is_following = conversationService.hasMember(ContactDetailPublicActivity.this, currentIdentityId, person_id);
        // Same OR rule as loadPersonDetail, but with the server flag isFollowed_by_current.
        is_following = is_following || personDetail.isFollowed_by_current();
        initScreen();
        progressBar.setVisibility(View.GONE);
      }
    });
  }

  private void initScreen() {
    titleView.setText(personDetail.getPerson_name());
    updateShareButton();
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
    // Only the first call passes is_following into the screen; later calls re-add the existing
    // screen, which keeps its original follow state.
    if (detailScreen == null) {
      detailScreen = new ContactDetailPublicAccountScreen(ContactDetailPublicActivity.this, personDetail, mSettingOrgConversation, is_following, public_ocu_id);
      detailScreen.setNeedBackToRoot(mNeedBackToRoot);
    }
    // Removing first lets a reused detailScreen be added again: a View that already has a parent
    // would make addView throw.
    contactDetailLayout.removeAllViews();
    contactDetailLayout.addView(detailScreen, lp);
  }
}
