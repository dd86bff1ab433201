/*
 * Shows one contact's detail page and the actions available on it. onCreate reads the target
 * person id from the intent, works out the current user id and whether the target is a stranger,
 * and builds the views in initView. loadPersonDetail then fetches the person asynchronously, and
 * its success callback stores the result and calls initScreen, which fills the header, avatar,
 * counters and account screen and decides which switch, delete and action rows are visible. The
 * fields person, isFriend, isVip and isStranger are shared state that the click handlers, switch
 * listeners and the action bar read later, so they only hold real values once the load has
 * succeeded. Each action button ends in dialPhone, sendEmail, openConversation, startVoiceCall or
 * startVideoCall, and extra actions go into a bottom sheet; a transparent title bar laid over the
 * scroll view turns opaque white as the content scrolls.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.core.concurrent.ThreadPoolManager;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.bean.appstore.AppInfo;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.common.bean.contact.IContact;
import com.welbefen.kit.internal.common.bean.im.Conversation;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.common.view.DetailMessageScreen;
import com.welbefen.kit.internal.common.view.dialog.ContactCallBottomDialog;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.ConversationActivity;
import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.activity.MessageCompose;
import com.welbefen.kit.ui.MXStatusBarUtils;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.internal.ChatToolBarHelper;
import com.welbefen.kit.ui.circle.PersonalCircleUI;
import com.welbefen.kit.ui.contacts.ContactManager;
import com.welbefen.kit.ui.widget.MXAvatarOrnamentImageView;
import com.welbefen.kit.ui.widget.MXDialog;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;
import com.welbefen.kit.ui.widget.skin.MXThemeSwitch;
import com.welbefen.kit.ui.widget.skin.MXThemeTitleBarDivideView;
import com.mx.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import unnamed.ActivityUtils;
import unnamed.CacheEngine;
import unnamed.ChatDatabase;
import unnamed.ChatSettings;
import unnamed.ContactService;
import unnamed.DeviceInfo;
import unnamed.PreferenceHelper;
import unnamed.StringUtils2;
import unnamed.WorkingStateManager;

/**
 * The activity implements View.OnTouchListener only so it can serve as the touch listener that
 * initView registers on the attention tip button.
 */
@SuppressLint("UseSparseArrays")
public class ContactDetailActivity extends BaseActivity implements View.OnTouchListener {
	/**
	 * 此Activity用来描述联系人详情，在联系人界面， 查看一个单独的联系人，
	 * 界面的初始化操作在initScreen中完成。
	 */
	private ContactDetailAccountScreen accoutScreen = null;
	/**
	 * Assigned nowhere in this class; onActivityResult forwards results to it only when it is
	 * non-null.
	 */
	private DetailMessageScreen messageScreen = null;
	/**
	 * Read from EXTRA_SHOW_SEND_BUTTON and true when the extra is absent; it is handed to
	 * ContactActionButtonManager each time the action bar is rebuilt.
	 */
	private boolean showSendButton = true;
	public static final String EXTRA_PERSON_ID = "person_id";
	public static final String EXTRA_SEARCHED_PERSON_DETAIL = "searched_person_detail";
	public static final String EXTRA_SHOW_SEND_BUTTON = "show_send_button";
	/**
	 * 如果targetPersonId为-999表示取不到对应ID的用户。
	 */
	private int targetPersonId = -999;
	/**
	 * Null until the load callback succeeds. initScreen, the click handlers and the switch
	 * listeners dereference it without a check, so none of them may run before loadPersonDetail
	 * has delivered a result.
	 */
	private WBPersonExtension person = null;
	/**
	 * isFriend and isVip are computed in the load callback only when currentUserId is known, and
	 * otherwise stay false. The attention switch listener flips isVip after each successful server
	 * update.
	 */
	private boolean isFriend = false;
	private boolean isVip = false;
	/**
	 * Request code for LargeAvatarActivity; onActivityResult uses it to recognise an avatar
	 * result.
	 */
	private static final int REQUEST_CODE_AVATAR = 1117;

	private LinearLayout contentContainer = null;
	private ImageButton titleLeftButton = null;
	private TextView titleNameText = null;
	private ContactService personService = null;
	/**
	 * Stays -999 when the cached account has no current identity. The load callback then skips the
	 * friend and VIP lookups.
	 */
	private int currentUserId = -999;

	private RelativeLayout detailContainer;
	private TextView offlineText;
	private TextView deleteButton;
	private MXThemeSwitch commonPersonSwitch;
	/**
	 * Set around a programmatic setChecked on commonPersonSwitch so that its listener returns
	 * early instead of adding or deleting the contact.
	 */
	private boolean ignoreCommonSwitchChange = false;
	private TextView personNameText;
	private LinearLayout sendLayout;
	private LinearLayout deleteButtonLayout;
	private LinearLayout commonPersonLayout;
	private LinearLayout attentionLayout;
	private ImageView statusIcon;
	private MXThemeSwitch attentionSwitch;
	private ProgressBar loadingBar;
	/**
	 * True only when friend mode is on, the target is not the current user, and no personal
	 * contact link exists in the chat database. It sends "send message" to the verification screen
	 * and hides the attention and common-person rows.
	 */
	private boolean isStranger = false;
	private LinearLayout integralLayout;
	private LinearLayout meritLayout;
	private TextView integralText;
	private TextView meritText;
	private View commonPersonDivider;
	private LinearLayout attentionCommonLayout;
	private TextView deptText;
	private TextView positionText;
	private ImageButton attentionTipButton;
	/**
	 * The popup and its text view are built together the first time the tip is shown and are
	 * reused afterwards.
	 */
	private PopupWindow attentionTipPopup;
	private TextView attentionTipText = null;
	private View ownnessLayout;
	private TextView ownnessStateText;
	private ImageView ownnessIcon;
	private RequestOptions avatarOptions;
	/**
	 * The attention tip popup is 700 px wide on screens whose diagonal is at least this many
	 * inches, and 500 px otherwise.
	 */
	public static final double TABLET_SCREEN_INCHES = 5.5;
	private FrameLayout dividerAfterCorporate;

	private RelativeLayout titleBar;
	/**
	 * Created only by addStatusBarPlaceholder when the status bar height is positive. The scroll
	 * listener gives it the same colour as the title bar.
	 */
	private View statusBarPlaceholder;
	private MXThemeTitleBarDivideView titleDivider;


	private NestedScrollView scrollView;
	private ImageView backgroundImage;
	private LinearLayout userNameContainer;
	private MXAvatarOrnamentImageView avatarOrnamentView;


	/**
	 * Centres the left icon and the text together by giving equal left and right padding. Before
	 * layout the view's size is zero, so the method posts itself and tries again until the view
	 * has been measured.
	 */
	private void centerTextWithIcon(final TextView textView) {
		if (textView == null) {
			return;
		}
		if (textView.getWidth() == 0 || textView.getHeight() == 0) {
			textView.post(new Runnable() {
				@Override
				public void run() {
					centerTextWithIcon(textView);
				}
			});
			return;
		}
		String text = textView.getText().toString();
		float textWidth = textView.getPaint().measureText(text);
		// Only the left compound drawable (index 0) counts toward the content width; drawables on
		// the other sides are ignored.
		Drawable[] drawables = textView.getCompoundDrawables();
		int iconWidth = 0;
		if (drawables[0] != null) {
			iconWidth = drawables[0].getBounds().width();
		}
		int drawablePadding = textView.getCompoundDrawablePadding();
		int totalContentWidth = iconWidth + drawablePadding + (int) textWidth;
		int availableWidth = textView.getWidth();
		// Example: a 300 px wide view with a 20 px icon, 4 px drawable padding and 60 px of text
		// has 84 px of content, so each side gets (300 - 84) / 2 = 108 px.
		int horizontalPadding = (availableWidth - totalContentWidth) / 2;
		// Content wider than the view would give negative padding, so it is clamped to zero and
		// the content starts at the left edge.
		if (horizontalPadding < 0) {
			horizontalPadding = 0;
		}
		int verticalPadding = textView.getPaddingTop();
		textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, textView.getPaddingBottom());
	}

	/**
	 * This wrapper and the other per-button adjust methods below all delegate to
	 * centerTextWithIcon; only the callers differ.
	 */
	private void adjustSendButtonPadding(TextView textView) {
		centerTextWithIcon(textView);
	}



	private void onSendMessageClick(View v) {
		openConversation();
	}

	private void onCallClick(View v) {
		dialPhone();
	}

	private void onVideoCallClick(View v) {
		startVideoCall();
	}

	private void onAudioCallClick(View v) {
		startVoiceCall();
	}

	private void onEmailClick(View v) {
		sendEmail();
	}

	private void onCalendarClick(View v) {
		openCalendar();
	}

	private void adjustCallButtonPadding(TextView textView) {
		centerTextWithIcon(textView);
	}

	private void adjustVideoButtonPadding(TextView textView) {
		centerTextWithIcon(textView);
	}

	private void adjustAudioButtonPadding(TextView textView) {
		centerTextWithIcon(textView);
	}

	private void adjustMailButtonPadding(TextView textView) {
		centerTextWithIcon(textView);
	}

	private void adjustMoreButtonPadding(TextView textView) {
		centerTextWithIcon(textView);
	}

	/**
	 * Builds the icon-only overflow button: a grey rounded rectangle with a black-tinted icon. Its
	 * text is empty, so centerTextWithIcon measures zero text width and centres only the icon.
	 * refreshActionButtons replaces the 24dp size set here with its own layout params.
	 */
	private TextView createMoreButton(String themeColor) {
		TextView moreButton = new TextView(this);
		int size = WindowUtils.dip2px(this, 24f);
		moreButton.setWidth(size);
		moreButton.setHeight(size);
		moreButton.setGravity(Gravity.CENTER);

		android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
		drawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(WindowUtils.dip2px(this, 8f));
		drawable.setColor(getResources().getColor(R.color.mx_backgroud_grey));
		moreButton.setBackground(drawable);


		int iconSize = WindowUtils.dip2px(this, 20f);
		Drawable icon = getResources().getDrawable(R.drawable.mx_contact_detail_options_more);
		if (icon != null) {
			icon.setBounds(0, 0, iconSize, iconSize);
			icon.setColorFilter(getResources().getColor(R.color.mx_black), android.graphics.PorterDuff.Mode.SRC_IN);
			moreButton.setCompoundDrawables(icon, null, null, null);
			moreButton.setCompoundDrawablePadding(0);
		}

		moreButton.setText("");
		moreButton.post(() -> adjustMoreButtonPadding(moreButton));
		return moreButton;
	}


	/**
	 * Dials the person's call_phones, a string of numbers separated by ';'. A null or empty string
	 * does nothing. String.split drops trailing empty parts, so "123;" counts as one number.
	 * Several numbers, such as "123;456", always open the bottom call dialog so the user can
	 * choose one.
	 */
	private void dialPhone() {
		if (person == null) {
			return;
		}
		String phoneStr = person.getCall_phones();
		if (phoneStr == null || "".equals(phoneStr)) {
			return;
		}
		String[] phones = phoneStr.split(";");
		if (phones.length == 1) {
			// With exactly one number, the bottom dialog opens only when the dial-plus string
			// resource is non-empty and the number passes StringUtils2.isChinaMobileNumber.
			// Otherwise a dial listener registered on the contact manager gets the call, and
			// without such a listener the system dialer is used.
			String dialCode = getString(R.string.mx_config_dial_plus);
			if (dialCode != null && !"".equals(dialCode) && StringUtils2.isChinaMobileNumber(phones[0])) {
				Dialog dialog = new ContactCallBottomDialog(this, person.getName(), person.getAvatar_url(), phones);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			} else {
				ContactManager.ContactDialListener listener = MXUIEngine.getInstance().getContactManager().getDialListener();
				if (listener != null) {
					listener.onDial(this, person.getName(), person.getAvatar_url(), phones[0]);
				} else {
					WBSysUtils.dialSystem(this, phones[0]);
				}
			}
		} else if (phones.length > 1) {
			Dialog dialog = new ContactCallBottomDialog(this, person.getName(), person.getAvatar_url(), phones);
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * Composes mail to the person's address through a mailto intent. The handler lookup runs on
	 * the implicit intent, so with no mail app installed the user gets a toast even when built-in
	 * mail is enabled. Only after the lookup succeeds is the intent pointed at the built-in
	 * MessageCompose screen, when the mail feature and mail app are both enabled.
	 */
	private void sendEmail() {
		if (person == null) {
			return;
		}
		Uri uri = Uri.parse("mailto:" + person.getEmail());

		PackageManager pm = getPackageManager();

		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);
		emailIntent.putExtra(Browser.EXTRA_APPLICATION_ID, this.getPackageName());

		ResolveInfo resolveInfo = pm.resolveActivity(emailIntent, 0);

		if (resolveInfo == null) {
			WBSysUtils.toast(this, this.getString(R.string.mx_toast_please_install_mail_app), Toast.LENGTH_SHORT);
		} else {
			if (MXFeatureEngine.getInstance(this).isMailEnable() && MXMail.isMailAppEnable(this)) {
				emailIntent.setClass(this, MessageCompose.class);
			}
			this.startActivity(emailIntent);
		}
	}

	/**
	 * Strangers cannot chat directly and are sent to ContactVerificationActivity with the
	 * "personal_id" extra. For everyone else, nothing happens when IM is disabled or a React
	 * window is showing.
	 */
	private void openConversation() {
		if (isStranger) {
			Intent intent = new Intent(this, ContactVerificationActivity.class);
			intent.putExtra("personal_id", person.getId());
			startActivity(intent);
		} else {

			if (!MXFeatureEngine.getInstance(this).isIMEnable()) {
				return;
			}
			if (MXKit.getInstance().isReactWindowShow()) {
				return;
			}

			ChatDatabase chatDB = ChatDatabase.getInstance(this);
			// Looks up an existing one-to-one conversation between the target and the current
			// user. When one exists it is passed on, and its unread messages are handled before
			// the conversation screen opens.
			Conversation conversation = chatDB.queryConversationByGraph(person.getId(), currentUserId, null, false);
			Intent intent = new Intent(this, ConversationActivity.class);

			if (conversation != null) {
				intent.putExtra("conversation_object", conversation);

				WBSysUtils.handleUnreadMessage(this, conversation, intent);
			} else {
				// With no stored conversation, the person extension is cached first, and a draft
				// single-user conversation is built in memory. Its id comes from the new object's
				// hashCode and not from any stored conversation.
				CacheEngine cacheEngine = CacheEngine.getInstance(this);
				cacheEngine.savePersonExtension(person);

				Conversation newConversation = new Conversation();
				newConversation.setMulti_user("false");
				newConversation.setInterlocutor_user_ids(String.valueOf(person.getId()));
				newConversation.setCreator_id(currentUserId);
				newConversation.setUpdate_at(String.valueOf(System.currentTimeMillis()));
				newConversation.setDraft("true");
				newConversation.setTop_at("");
				newConversation.setCurrent_user_id(currentUserId);
				newConversation.setConversation_id(newConversation.hashCode());

				intent.putExtra("conversation_object", newConversation);
			}

			intent.putExtra("conversation_back", true);
			// FLAG_ACTIVITY_CLEAR_TOP means that a ConversationActivity already in the task is
			// reused, and the activities above it are closed.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}

	private void startVideoCall() {
		launchMeetingApp("video");
	}

	private void startVoiceCall() {
		launchMeetingApp("voice");
	}

	/**
	 * Starts a one-to-one meeting through the app-center app with id "mxcall". The launch
	 * parameter is JSON of the form
	 * {"participant":[{"openId","userName","avatar"}],"mode":"single","meetType":"video" or
	 * "voice"}, and null person fields are sent as empty strings. Gson writes the keys in HashMap
	 * iteration order, so their order in the output is not fixed.
	 */
	private void launchMeetingApp(String meetType) {
		if (person == null) {
			return;
		}

		Gson gson = new Gson();
		Map<String, Object> meetingInfoMap = new HashMap<String, Object>();
		Map<String, String> participantMap = new HashMap<String, String>();

		String openId = !TextUtils.isEmpty(person.getLogin_name()) ? person.getLogin_name() : "";
		String userName = person.getName() != null ? person.getName() : "";

		String avatarUrl = person.getAvatar_urlForDB() != null ? person.getAvatar_urlForDB() : "";

		participantMap.put("openId", openId);
		participantMap.put("userName", userName);
		participantMap.put("avatar", avatarUrl);

		List<Map<String, String>> participantArray = new ArrayList<Map<String, String>>();
		participantArray.add(participantMap);

		meetingInfoMap.put("participant", participantArray);
		meetingInfoMap.put("mode", "single");
		meetingInfoMap.put("meetType", meetType);

		String jsonString = gson.toJson(meetingInfoMap);

		AppInfo appInfo = MXUIEngine.getInstance().getAppCenterManager().getAppInfoByAppId(this, "mxcall");

		// When the app center does not know "mxcall", the user gets a launch-denied toast and
		// nothing starts.
		if (appInfo == null) {
			WBSysUtils.toast(this, this.getResources().getString(R.string.mx_launch_app_deneied), Toast.LENGTH_LONG);
			return;
		}

		MXAppInfo mxAppInfo = WBSysUtils.convertMXAppInfo(appInfo);

		MXUIEngine.getInstance().getAppCenterManager().launchAppInfo(this, mxAppInfo, jsonString, null);
	}

	/**
	 * Shows only the spinner while the person loads. On failure the base callback handles the
	 * error and the activity finishes, so the page is never left half-built. On success, person
	 * and the friend and VIP flags are set before initScreen runs, because initScreen reads all
	 * three.
	 */
	private void loadPersonDetail() {

		loadingBar.setVisibility(View.VISIBLE);
		detailContainer.setVisibility(View.GONE);
		sendLayout.setVisibility(View.GONE);
		WBViewCallBack callBack = new WBViewCallBack(this) {

			@Override
			public void failure(MXError error) {
				loadingBar.setVisibility(View.GONE);
				super.failure(error);
				ContactDetailActivity.this.finish();
			}

			@Override
			public void success(Object betObject) {
				super.success(betObject);
				person = (WBPersonExtension) betObject;
				if (currentUserId != -999) {
					isFriend = personService.checkContactFlag(ContactDetailActivity.this, currentUserId, targetPersonId);
					isVip = personService.checkContactRelation(ContactDetailActivity.this, currentUserId, targetPersonId);
				}
				loadingBar.setVisibility(View.GONE);
				detailContainer.setVisibility(View.VISIBLE);
				sendLayout.setVisibility(View.VISIBLE);
				initScreen();
			}
		};

		personService.loadPersonDetail(targetPersonId, currentUserId, callBack);

	}

	/**
	 * Copies the loaded person into a PEOPLE-type ContactPeople for the local contact store. The
	 * avatar uses the DB form of the URL, the mobile number comes from cellvoice1, and the work
	 * number from workvoice.
	 */
	private ContactPeople toContactPeople(final WBPersonExtension person) {
		ContactPeople contactPeople = new ContactPeople(IContact.ContactType.PEOPLE);
		contactPeople.setPerson_id(person.getId());
		contactPeople.setPerson_name(person.getName());
		contactPeople.setPreferred_mobile(person.getPreferred_mobile());
		contactPeople.setMobile_number(person.getCellvoice1());
		contactPeople.setPinyin(person.getPinyin());
		contactPeople.setShort_pinyin(person.getShort_pinyin());
		contactPeople.setRole_code(person.getRole_code());
		contactPeople.setDept_name(person.getDepartment());
		contactPeople.setAvatar_url(person.getAvatar_urlForDB());
		contactPeople.setEmail(person.getEmail());
		contactPeople.setWork_number(person.getWorkvoice());
		contactPeople.setCall_phones(person.getCall_phones());
		contactPeople.setLogin_name(person.getLogin_name());
		contactPeople.setEmail_exts(person.getEmail_exts());
		contactPeople.setPermission(person.getPermission());
		contactPeople.setTitle(person.getTitle());
		return contactPeople;
	}

	/**
	 * Posted so the check runs after the pending layout work. Only when the header image has
	 * neither a background nor an image drawable does it get a fixed fallback colour.
	 */
	private void setBackgroundFallbackColor() {
		if (backgroundImage == null) return;
		backgroundImage.post(new Runnable() {
			@Override
			public void run() {
				android.graphics.drawable.Drawable bgDrawable = backgroundImage.getBackground();
				android.graphics.drawable.Drawable drawable = backgroundImage.getDrawable();
				if (bgDrawable == null && drawable == null) {
					backgroundImage.setBackgroundColor(android.graphics.Color.parseColor("#E8E8E8"));
				}
			}
		});
	}

	/**
	 * The title bar is laid over the scroll view, so the scroll view gets a top padding equal to
	 * the bar's height. That height is known only after layout, which is why the code is posted
	 * and why the fields are checked again inside the Runnable.
	 */
	private void updatePaddingForHeader() {
		if (scrollView == null || titleBar == null) return;
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				if (scrollView != null && titleBar != null) {
					int titleBarHeight = titleBar.getHeight();
					scrollView.setPadding(0, titleBarHeight, 0, 0);
				}
			}
		});
	}

	/**
	 * Turns off clipping on the name container, the scroll view and the detail container, so their
	 * children can draw outside their parents' bounds.
	 */
	private void disableClipping() {
		if (userNameContainer == null) return;
		userNameContainer.setClipChildren(false);
		userNameContainer.setClipToPadding(false);
		if (scrollView != null) {
			scrollView.setClipChildren(false);
		}
		if (detailContainer != null) {
			detailContainer.setClipChildren(false);
		}
	}

	private void setupScrollListener() {
		if (scrollView == null || titleBar == null || backgroundImage == null) return;
		MXStatusBarUtils.getStatusBarHeight(this);
		
		// A one-element array holds the measured title bar height, because the anonymous listener
		// can only capture effectively final locals. It stays 0 until the posted Runnable runs
		// after layout.
		final int[] titleBarHeightHolder = new int[1];
		titleBar.post(new Runnable() {
			@Override
			public void run() {
				if (titleBar != null) {
					titleBarHeightHolder[0] = titleBar.getHeight();
				}
			}
		});
		
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if (titleBar == null || backgroundImage == null) return;

				// Fully opaque once the scroll passes the title bar height (56dp until it is measured)
				int transitionThreshold = titleBarHeightHolder[0] > 0 ? titleBarHeightHolder[0] :
						WindowUtils.dip2px(ContactDetailActivity.this, 56f);
				float alpha = 0f;
				if (scrollY <= 0) {
					alpha = 0f;
				} else if (scrollY >= transitionThreshold) {
					alpha = 1f;
				} else {
					// Alpha rises linearly from 0 to 1 across the threshold. Example: with a 168
					// px bar, scrollY 84 gives 0.5, an alpha byte of 127, and half-transparent
					// white on both the bar and the status area.
					alpha = Math.max(0f, Math.min(1f, (float) scrollY / transitionThreshold));
				}
				int alphaInt = (int) (alpha * 255);
				int bgColor = Color.argb(alphaInt, 255, 255, 255);
				titleBar.setBackgroundColor(bgColor);
				if (statusBarPlaceholder != null) {
					statusBarPlaceholder.setBackgroundColor(bgColor);
				}
				// The title name stays hidden until alpha passes 0.3, then fades in with the bar.
				// Example: scrollY 40 of 168 gives about 0.24, so the title stays GONE.
				if (titleNameText != null) {
					if (alpha >= 1f) {
						titleNameText.setVisibility(View.VISIBLE);
						titleNameText.setAlpha(1f);
						titleNameText.setTextColor(getResources().getColor(R.color.mx_header_text_color));
					} else if (alpha > 0.3f) {
						titleNameText.setVisibility(View.VISIBLE);
						titleNameText.setAlpha(alpha);
						titleNameText.setTextColor(getResources().getColor(R.color.mx_header_text_color));
					} else {
						titleNameText.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * Adds a transparent view of status-bar height at the top of the title bar's parent, which
	 * must be a RelativeLayout for the cast to succeed. The placeholder and then the title bar are
	 * brought to the front, so the bar stays above it and above the scrolling content.
	 */
	private void addStatusBarPlaceholder() {
		if (titleBar == null) return;
		int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(this);
		if (statusBarHeight <= 0) return;
		statusBarPlaceholder = new View(this);
		statusBarPlaceholder.setBackgroundColor(Color.TRANSPARENT);
		statusBarPlaceholder.setAlpha(1f);
		android.view.ViewGroup parent = (RelativeLayout) titleBar.getParent();
		if (parent != null) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			parent.addView(statusBarPlaceholder, params);
			statusBarPlaceholder.bringToFront();
			titleBar.bringToFront();
		}
	}

	/**
	 * Rebuilds the action bar from scratch, clearing old buttons so repeated calls do not pile up.
	 * It does nothing until person is loaded, and it hides the bar when the manager returns no
	 * actions.
	 */
	private void refreshActionButtons() {
		if (sendLayout == null || person == null) {
			return;
		}
		sendLayout.removeAllViews();
		ContactActionButtonManager manager = new ContactActionButtonManager(this, person, isVip, showSendButton);
		final List<ContactActionButtonManager.ActionItem> actions = manager.buildActionList();

		if (actions.isEmpty()) {
			sendLayout.setVisibility(View.GONE);
			return;
		}
		sendLayout.setVisibility(View.VISIBLE);

		String themeColor = MXThemeSkinPreferenceUtil.getCurrentThemeColor(this);
		String themeColor4 = MXThemeSkinPreferenceUtil.getThemeGroupColor(this, "group-4");
		int actionCount = actions.size();
		int buttonHeight = WindowUtils.dip2px(this, 36f);

		// Layout rules: one action fills the width, and two share it equally by weight. With three
		// or more, the first two share the width and a fixed 36dp overflow button holds the rest;
		// for example, five actions show two buttons and put three in the sheet.
		if (actionCount == 1) {
			TextView singleButton = createActionButton(actions.get(0).getActionType(), themeColor, themeColor4);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, buttonHeight);
			params.setMargins(WindowUtils.dip2px(this, 9f), 0, WindowUtils.dip2px(this, 9f), 0);
			singleButton.setLayoutParams(params);
			sendLayout.addView(singleButton);
		} else if (actionCount == 2) {
			for (ContactActionButtonManager.ActionItem action : actions) {
				TextView button = createActionButton(action.getActionType(), themeColor, themeColor4);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, buttonHeight, 1f);
				params.setMargins(WindowUtils.dip2px(this, 9f), 0, WindowUtils.dip2px(this, 9f), 0);
				button.setLayoutParams(params);
				sendLayout.addView(button);
			}
		} else {
			for (int i = 0; i < 2 && i < actions.size(); i++) {
				TextView button = createActionButton(actions.get(i).getActionType(), themeColor, themeColor4);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						0, buttonHeight, 1f);
				params.setMargins(WindowUtils.dip2px(this, 9f), 0, WindowUtils.dip2px(this, 9f), 0);
				button.setLayoutParams(params);
				sendLayout.addView(button);
			}

			TextView moreButton = createMoreButton(themeColor);
			LinearLayout.LayoutParams moreParams = new LinearLayout.LayoutParams(
					WindowUtils.dip2px(this, 36f), buttonHeight);
			moreParams.setMargins(WindowUtils.dip2px(this, 9f), 0, WindowUtils.dip2px(this, 9f), 0);
			moreButton.setLayoutParams(moreParams);

			// subList is a view backed by actions; the overflow click hands it to the sheet, which
			// shows at most four entries.
			final List<ContactActionButtonManager.ActionItem> moreActions = 
					actions.subList(2, actions.size());
			moreButton.setOnClickListener(v -> showMoreActions(moreActions, themeColor, themeColor4, v));
			sendLayout.addView(moreButton);
		}
	}

	/**
	 * Maps an action type to its handler; a type without a case here does nothing.
	 */
	private void dispatchAction(ContactActionButtonManager.ActionType action) {
		switch (action) {
			case SEND_MESSAGE:
				openConversation();
				break;
			case CALL:
				dialPhone();
				break;
			case SEND_EMAIL:
				sendEmail();
				break;
			case AUDIO_CALL:
				startVoiceCall();
				break;
			case VIDEO_CALL:
				startVideoCall();
				break;
		}
	}

	/**
	 * Runs the chosen action, then closes the sheet it came from.
	 */
	private void onActionSelected(ContactActionButtonManager.ActionItem action, Dialog sheet, View v) {
		dispatchAction(action.getActionType());
		sheet.dismiss();
	}

	private void displayRoundedAvatar(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, avatarOptions);
	}

	private void showMoreActions(List<ContactActionButtonManager.ActionItem> moreActions,
								 String themeColor,
								 String themeColor4,
								 View moreButton) {
		showActionSheet(moreActions, themeColor, themeColor4);
	}

	/**
	 * Shows actions in a bottom sheet that reuses a dialog layout with four fixed text slots. The
	 * first min(n, 4) slots get an action's name and click handler, and the remaining slots are
	 * hidden. A null or empty list shows nothing.
	 */
	private void showActionSheet(List<ContactActionButtonManager.ActionItem> actions,
								 String themeColor,
								 String themeColor4) {
		// 校验参数
		if (actions == null || actions.isEmpty()) {
			return;
		}

		// 创建从底部弹出的Dialog
		Dialog actionSheet = new Dialog(this, R.style.ActionSheetDialogStyle);

		// 加载自定义布局
		View dialogView = LayoutInflater.from(this).inflate(
				R.layout.mx_circle_new_msg_select_dialog_layout, null);
		actionSheet.setContentView(dialogView);

		// 设置Window属性
		Window window = actionSheet.getWindow();
		if (window != null) {
			// 清除所有默认的padding
			window.getDecorView().setPadding(0, 0, 0, 0);

			WindowManager.LayoutParams layoutParams = window.getAttributes();
			layoutParams.gravity = Gravity.BOTTOM;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.y = 0;
			window.setAttributes(layoutParams);
		}

		// 获取4个TextView
		TextView[] actionTextViews = new TextView[4];
		actionTextViews[0] = (TextView) dialogView.findViewById(R.id.tv_camera);
		actionTextViews[1] = (TextView) dialogView.findViewById(R.id.tv_gallery_photo);
		actionTextViews[2] = (TextView) dialogView.findViewById(R.id.tv_video);
		actionTextViews[3] = (TextView) dialogView.findViewById(R.id.tv_gallery_video);
		
		TextView cancelTextView = (TextView) dialogView.findViewById(R.id.tv_cancel);

		int actionCount = Math.min(actions.size(), 4);

		// 设置TextView显示和点击事件
		for (int index = 0; index < 4; index++) {
			TextView currentTextView = actionTextViews[index];

			if (index < actionCount) {
				final ContactActionButtonManager.ActionItem currentAction = actions.get(index);
				currentTextView.setVisibility(View.VISIBLE);
				currentTextView.setText(currentAction.getActionType().getName());

				currentTextView.setOnClickListener(v -> onActionSelected(currentAction, actionSheet, v));
			} else {
				currentTextView.setVisibility(View.GONE);
			}
		}

		// 设置取消按钮点击事件
		cancelTextView.setOnClickListener(v -> dismissDialog(actionSheet, v));

		actionSheet.show();
	}
	private static void dismissDialog(Dialog dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * Shows online status only when the "mx_contacts_online_status_display" preference is true. An
	 * empty or "offline" value shows the offline text and hides the status icon, the avatar
	 * ornament and the working-state row. The check on the working-state row depends on
	 * updateUserStateView having run first, which initScreen ensures.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void updateOnlineStatus() {
		boolean showOnlineStatus = PreferenceHelper.getBoolean(this, "mx_contacts_online_status_display", false);
		if (!showOnlineStatus) {
			offlineText.setVisibility(View.GONE);
			statusIcon.setVisibility(View.GONE);
			return;
		}
		if (TextUtils.isEmpty(person.getOnline()) || "offline".equals(person.getOnline())) {
			offlineText.setVisibility(View.VISIBLE);
			statusIcon.setVisibility(View.GONE);
			avatarOrnamentView.hideAvatarOrnament();
			ownnessLayout.setVisibility(View.GONE);
			return;
		}
		if (ownnessLayout.getVisibility() == View.VISIBLE) {
			offlineText.setVisibility(View.GONE);
			return;
		}
		// "mobile" and "web" each get an icon tinted with the current theme colour. mutate() gives
		// this view its own drawable state, so the tint is not shared with other users of the same
		// drawable. Any other online value leaves the views as they were.
		if ("mobile".equals(person.getOnline())) {
			offlineText.setVisibility(View.GONE);
			Drawable drawable = getResources().getDrawable(R.drawable.mx_contacts_online_mobile).mutate();
			drawable.setColorFilter(Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(this)), PorterDuff.Mode.SRC_IN);
			statusIcon.setBackground(drawable);
			statusIcon.setVisibility(View.VISIBLE);
		} else if ("web".equals(person.getOnline())) {
			offlineText.setVisibility(View.GONE);
			Drawable drawable = getResources().getDrawable(R.drawable.mx_contacts_online_web).mutate();
			drawable.setColorFilter(Color.parseColor(MXThemeSkinPreferenceUtil.getCurrentThemeColor(this)), PorterDuff.Mode.SRC_IN);
			statusIcon.setBackground(drawable);
			statusIcon.setVisibility(View.VISIBLE);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initScreen() {
		// When viewing your own profile, the title shows a fixed account-info string instead of a
		// name. It starts hidden, and the scroll listener reveals it.
		if (targetPersonId == currentUserId) {
			titleNameText.setText(R.string.mx_more_current_account_info);
		} else {
			titleNameText.setText(person.getName());
		}
		titleNameText.setVisibility(View.GONE);

		if (PreferenceHelper.getBoolean(this, "mx_person_use_nick_name", false)) {
			personNameText.setText(person.getNickname());
		} else {
			personNameText.setText(person.getName());
		}
		boolean showDepartment = PreferenceHelper.getBoolean(this, "mx_contact_detail_show_department", false);
		if (showDepartment) {
			deptText.setVisibility(View.VISIBLE);
			deptText.setText(person.getDepartment());
		} else {
			deptText.setVisibility(View.GONE);
		}
		boolean showTitle = PreferenceHelper.getBoolean(this, "mx_contact_detail_show_company_position", false);
		if (showTitle) {
			positionText.setVisibility(View.VISIBLE);
			positionText.setText(person.getTitle());
		} else {
			positionText.setVisibility(View.GONE);
		}

		// The order matters: updateUserStateView sets the working-state row's visibility, and
		// updateOnlineStatus reads it.
		updateUserStateView();
		updateOnlineStatus();
		RequestOptions imgOptions = MXKit.getInstance().getAvatarDisplayImageOptions();
		imgOptions.transform(new RoundedCornersTransformation(WindowUtils.dip2px(this, 8f), 0));
		// The avatar uses 8dp rounded corners, and the person's name is appended as a "?name="
		// query to the avatar URL.
		avatarOrnamentView.init(person.getAvatar_url() + 
				"?name=" + person.getName(), person.getOrnament_url(), imgOptions);
		CachePerson cachePerson = MXAPI.getInstance(this).getCachePerson(this, person.getId());
		if (cachePerson != null) {
			String cachedAvatarUrl = cachePerson.getAvatar_url();
			String personAvatarUrl = person.getAvatar_url();
			// When the cached avatar URL is non-empty and differs from the freshly loaded one,
			// conversation avatars are updated on the global thread pool, away from the UI thread.
			if (!TextUtils.isEmpty(cachedAvatarUrl) && !cachedAvatarUrl.equals(personAvatarUrl)) {
				ThreadPoolManager.getGlobalThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						MXAPI.getInstance(ContactDetailActivity.this).updateConversationAvatar(
								ContactDetailActivity.this,
								person.getId(),
								person.getAvatar_url(),
								currentUserId
						);
					}
				});
			}
		}
		avatarOrnamentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<UserDetailShow> showList = person.getUserShow();
				// The edit flag defaults to true and takes the first "avatar" entry in the show
				// list. The avatar_revisable extra comes from isColumnRevisable, which defaults to
				// false, so with no "avatar" entry the two extras disagree.
				boolean avatarRevisable = true;
				if (showList != null && !showList.isEmpty()) {
					for (UserDetailShow show : showList) {
						if ("avatar".equals(show.getColumn())) {
							avatarRevisable = show.isRevisable();
							break;
						}
					}
				}

				Intent intent = new Intent(ContactDetailActivity.this, LargeAvatarActivity.class);
				intent.putExtra("small_avatar", person.getAvatar_url());
				intent.putExtra("large_avatar", person.getLargeAvatar_url());
				intent.putExtra("avatar_edit_enabled", avatarRevisable);
				intent.putExtra("person_id", targetPersonId);
				intent.putExtra("avatar_revisable",
						isColumnRevisable(person, "avatar"));
				startActivityForResult(intent, REQUEST_CODE_AVATAR);
			}
		});

		// Negative integral or merit values hide their rows; zero is still shown.
		if (person != null && person.getIntegral() >= 0) {
			integralLayout.setVisibility(View.VISIBLE);
			integralText.setText(String.valueOf(person.getIntegral()));
		} else {
			integralLayout.setVisibility(View.GONE);
		}
		if (person != null && person.getMerit_score() >= 0) {
			meritLayout.setVisibility(View.VISIBLE);
			meritText.setText(String.valueOf(person.getMerit_score()));
		} else {
			meritLayout.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		if (accoutScreen == null) {
			accoutScreen = new ContactDetailAccountScreen(this, person, isFriend, isVip);
		}
		contentContainer.addView(accoutScreen, params);
		// The switch is set here before its listener is attached, so the initial value sends no
		// request.
		attentionSwitch.setChecked(isVip);
		// A person who is not active loses the common-person, attention, action and delete rows.
		// updateActionVisibility later also marks the name as deleted.
		if (!person.isActived()) {
			commonPersonLayout.setVisibility(View.GONE);
			attentionLayout.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			deleteButtonLayout.setVisibility(View.GONE);
		}
		// The common-person row is hidden when contact adding is disabled or for strangers. On
		// your own profile the delete row is hidden as well.
		if (MXUIEngine.getInstance().getContactManager().isDisableUserContactAddActionEnabled() || isStranger) {
			commonPersonLayout.setVisibility(View.GONE);
		} else {
			if (targetPersonId == currentUserId) {
				commonPersonLayout.setVisibility(View.GONE);
				deleteButtonLayout.setVisibility(View.GONE);
			} else {
				commonPersonLayout.setVisibility(View.VISIBLE);
				deleteButtonLayout.setVisibility(View.VISIBLE);
			}
		}

		if (MXFeatureEngine.getInstance(this).isIMEnable()) {
			if (MXKit.getInstance().getKitConfiguration().isContactVip()) {
				attentionSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(MXThemeSwitch buttonView, boolean isChecked) {
						// Setting the switch back to isVip after a failure fires this listener
						// again. This equality check stops that from sending a second request.
						if (isChecked == isVip) {
							return;
						}
						personService.updateVipContact(!isVip, String.valueOf(person.getId()),
								new WBViewCallBack(ContactDetailActivity.this, true,
										ContactDetailActivity.this.getResources().getString(
												R.string.mx_warning_dialog_title),
										ContactDetailActivity.this.getResources().getString(
												R.string.mx_warning_dialog_in_progress)) {

									@Override
									public void failure(MXError error) {
										super.failure(error);
										attentionSwitch.setChecked(isVip);
									}

									@Override
									public void success(Object betObject) {
										// isVip still holds the old state here. Leaving VIP
										// deletes the local VIP record and clears the toolbar VIP
										// status when no VIP messages remain; joining adds the
										// person to local contacts. isVip flips only after the
										// server call succeeds.
										if (isVip) {
											ChatDatabase.getInstance(ContactDetailActivity.this).deleteVipContact(currentUserId, person.getId());
											List<ConversationMessage> groups = ChatToolBarHelper.getInstance()
													.queryVipMessages(ContactDetailActivity.this);
											if (groups == null || groups.size() <= 0) {
												ChatToolBarHelper.getInstance().updateToolBarVipStatus(
														ContactDetailActivity.this, false);
											}
										} else {
											List<ContactPeople> addList = new ArrayList<ContactPeople>();
											addList.add(toContactPeople(person));
											personService.updateContacts(ContactDetailActivity.this, currentUserId, addList);
										}
										isVip = !isVip;
									}
								});
					}
				});
			} else {
				attentionLayout.setVisibility(View.GONE);
				updateActionVisibility(person);
			}
		} else {
			sendLayout.setVisibility(View.GONE);
			attentionLayout.setVisibility(View.GONE);
			updateActionVisibility(person);
		}

		// In friend mode the common-person switch and its divider are hidden. Friends get the
		// attention row and a red "delete friend" button that finishes the page after deletion,
		// and non-friends get neither. Outside friend mode the delete button is hidden, and the
		// switch shows whether the person is a contact.
		if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)) {
			commonPersonLayout.setVisibility(View.GONE);
			commonPersonDivider.setVisibility(View.GONE);
			if (!isFriend) {
				attentionLayout.setVisibility(View.GONE);
				deleteButtonLayout.setVisibility(View.GONE);
			} else {
				if (targetPersonId != currentUserId) {
					deleteButtonLayout.setVisibility(View.VISIBLE);
				} else {
					deleteButtonLayout.setVisibility(View.GONE);
				}

				attentionLayout.setVisibility(View.VISIBLE);
				deleteButton.setText(R.string.mx_delete_friend_person);
				deleteButton.setTextColor(getResources().getColor(R.color.mx_viewfinder_laser));
				deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDeleteConfirmDialog(true);
					}
				});
				if (!MXFeatureEngine.getInstance(this).isIMEnable()) {
					attentionLayout.setVisibility(View.GONE);
					sendLayout.setVisibility(View.GONE);
				}
			}

		} else {
			deleteButtonLayout.setVisibility(View.GONE);

			commonPersonLayout.setVisibility(View.VISIBLE);
			if (!isFriend) {
				// These setChecked calls happen before the listener below is attached, so they
				// trigger no add or delete.
				commonPersonSwitch.setChecked(false);
			} else {
				commonPersonSwitch.setChecked(true);
				if (!MXFeatureEngine.getInstance(this).isIMEnable()) {
					attentionLayout.setVisibility(View.GONE);
					sendLayout.setVisibility(View.GONE);
				}
			}
		}
		// Turning the switch on adds the contact straight away. Turning it off asks for
		// confirmation first, and the dialog's cancel button restores the switch.
		commonPersonSwitch.setOnCheckedChangeListener(new MXThemeSwitch.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MXThemeSwitch buttonView, boolean isChecked) {
				if (ignoreCommonSwitchChange) {
					return;
				}
				if (isChecked) {
					addFriend();
				} else {
					showDeleteConfirmDialog(false);
				}
			}
		});

		// A person whose enable_actions flag is false loses all four action and switch rows;
		// otherwise updateActionVisibility trims them further.
		if (person.isEnable_actions()) {
			updateActionVisibility(person);
		} else {
			commonPersonLayout.setVisibility(View.GONE);
			attentionLayout.setVisibility(View.GONE);
			sendLayout.setVisibility(View.GONE);
			deleteButtonLayout.setVisibility(View.GONE);
		}

		// Tests the bit with value 2 in the person's permission mask; when it is clear, the action
		// bar is hidden.
		boolean hasViewPermission = (person.getPermission() & 2) == 2;
		if (!hasViewPermission) {
			sendLayout.setVisibility(View.GONE);
		}
		if (person.isEnable_actions()) {
			refreshActionButtons();
		}
		if (isStranger) {
			attentionLayout.setVisibility(View.GONE);
		}

		MXFeatureEngine.getInstance(this).isCircleEnable();
		final View shareContainer = findViewById(R.id.contact_share_contact_card_container);
		View messageView = findViewById(R.id.btnCorporateChat);


		// On your own profile, the corporate chat entry and the share-card entry are hidden and
		// get no click handlers.
		if (targetPersonId == currentUserId) {
			messageView.setVisibility(View.GONE);
			shareContainer.setVisibility(View.GONE);
		} else {

			messageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("what_purpose", "corporate_chat");
					bundle.putInt("title_res", R.string.mx_corporate_group_chat);
					bundle.putInt("user_id", targetPersonId);
					ActivityUtils.startActivityWithParams(v.getContext(), CorporateChatUI.class, bundle);
				}
			});

			shareContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MXAPI.getInstance(ContactDetailActivity.this)
							.shareContactCardToChat(ContactDetailActivity.this,
									person.getName(),
									targetPersonId,
									person.getAvatar_url());
				}
			});
		}


		// The work-circle entry is shown only when the circle feature is on and the page is about
		// another person who is not a stranger. The person's circle background, name and avatar go
		// along as extras.
		View circleButton = findViewById(R.id.btn_work_circle);
		if (circleButton != null) {
			if (MXFeatureEngine.getInstance(this).isCircleEnable() && !isStranger && targetPersonId != currentUserId) {
				circleButton.setVisibility(View.VISIBLE);
				circleButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ContactDetailActivity.this, 
								PersonalCircleUI.class);
						intent.putExtra("person_id", targetPersonId);
						intent.putExtra("circle_bg_url", 
								person.getWorkcircle_background_url());
						intent.putExtra("username", person.getName());
						intent.putExtra("avatar_url", person.getAvatar_url());
						startActivity(intent);
					}
				});
			} else {
				circleButton.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Asks the server to add the person as a personal contact. On success the contact is saved in
	 * the local store and a contact refresh mark is recorded for the current user. On failure only
	 * the base callback runs.
	 */
	private void addFriend() {
		personService.updatePersonalContact(true, person.getId(),
				new WBViewCallBack(ContactDetailActivity.this, true,
						ContactDetailActivity.this.getResources().getString(
								R.string.mx_warning_dialog_title),
						ContactDetailActivity.this.getResources().getString(
								R.string.mx_warning_dialog_in_progress)) {

					@Override
					public void failure(MXError error) {
						super.failure(error);
					}

					@Override
					public void success(Object betObject) {
						List<ContactPeople> addList = new ArrayList<ContactPeople>();
						addList.add(toContactPeople(person));
						personService.saveContacts(ContactDetailActivity.this, currentUserId, addList);
						ChatSettings.getInstance().show();
						MXPreferenceEngine.getInstance(ContactDetailActivity.this)
								.saveContactRefreshMark(currentUserId);
					}
				});
	}

	/**
	 * Asks before removing the contact, using a friend-specific message with the person's name in
	 * friend mode. showFinish is true from the delete button, which closes the page after a
	 * successful delete, and false from the switch, which keeps the page open.
	 */
	private void showDeleteConfirmDialog(final boolean showFinish) {
		String strTittle = MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)
				? String.format(getString(R.string.mx_ask_delete_friend), person.getName())
				: getString(R.string.mx_ask_delete_person);
		new MXDialog.Builder(this).setTitle(R.string.mx_delete_contact)
				.setMessage(strTittle)
				.setPositiveButton(R.string.mx_delete, new DeleteConfirmListener(showFinish))
				.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When opened from the switch, cancelling puts it back on without running
						// its listener. The dialog is not cancelable, so the user
						// must press one of the two buttons and the switch is always settled.
						if (!showFinish) {
							ignoreCommonSwitchChange = true;
							commonPersonSwitch.setChecked(true);
							ignoreCommonSwitchChange = false;
						}
						dialog.dismiss();
					}
				}).setCancelable(false).show();
	}

	/**
	 * Positive-button handler for the delete dialog. It sends the removal request and dismisses
	 * the dialog at once; the result is handled by DeleteResultCallBack.
	 */
	private class DeleteConfirmListener implements DialogInterface.OnClickListener {
		final boolean showFinish;

		DeleteConfirmListener(boolean showFinish) {
			this.showFinish = showFinish;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			personService.updatePersonalContact(false, person.getId(), new DeleteResultCallBack(
					ContactDetailActivity.this, true,
					ContactDetailActivity.this.getResources()
							.getString(R.string.mx_warning_dialog_title),
					ContactDetailActivity.this.getResources()
							.getString(R.string.mx_warning_dialog_in_progress)));
			dialog.dismiss();
		}

		private class DeleteResultCallBack extends WBViewCallBack {

			DeleteResultCallBack(Context context, boolean isShowProgress, String strTittle,
									String strMessage) {
				super(context, isShowProgress, strTittle, strMessage);
			}

			@Override
			public void failure(MXError error) {
				super.failure(error);
			}

			/**
			 * After a successful removal, personService.countContacts runs with the current user
			 * and the person id, and the refresh mark is saved. The activity finishes only when
			 * the dialog came from the delete button.
			 */
			@Override
			public void success(Object betObject) {
				personService.countContacts(ContactDetailActivity.this, currentUserId, person.getId());
				MXPreferenceEngine.getInstance(ContactDetailActivity.this).saveContactRefreshMark(currentUserId);
				ChatSettings.getInstance().show();
				if (showFinish) {
					ContactDetailActivity.this.finish();
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	/**
	 * Builds one 36dp rounded grey action button with a 20dp black-tinted left icon and 4dp icon
	 * padding. The text and icon are centred after layout by the posted adjust call, and the click
	 * goes to the matching handler. An action type with no case here gives a blank button with no
	 * click listener.
	 */
	private TextView createActionButton(ContactActionButtonManager.ActionType action,
										String themeColor,
										String themeColor4) {
		TextView button = new TextView(this);
		button.setHeight(WindowUtils.dip2px(this, 36f));
		button.setGravity(Gravity.CENTER_VERTICAL);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		button.setTextColor(getResources().getColor(R.color.mx_black));
		

		android.graphics.drawable.GradientDrawable drawable = new android.graphics.drawable.GradientDrawable();
		drawable.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(WindowUtils.dip2px(this, 8f));
		drawable.setColor(getResources().getColor(R.color.mx_backgroud_grey));
		button.setBackground(drawable);

		int iconSize = WindowUtils.dip2px(this, 20f);
		int iconPadding = WindowUtils.dip2px(this, 4f);

		switch (action) {
			case SEND_MESSAGE:
				button.setText(R.string.mx_send_sms);
				Drawable messageIcon = getResources().getDrawable(
						R.drawable.mx_contact_detail_send_message);
				if (messageIcon != null) {
					messageIcon.setBounds(0, 0, iconSize, iconSize);
					messageIcon.setColorFilter(getResources().getColor(R.color.mx_black), 
							android.graphics.PorterDuff.Mode.SRC_IN);
					button.setCompoundDrawables(messageIcon, null, null, null);
					button.setCompoundDrawablePadding(iconPadding);
				}
				button.post(() -> adjustSendButtonPadding(button));
				button.setOnClickListener(v -> onSendMessageClick(v));
				break;
			case CALL:
				button.setText(R.string.mx_contact_detail_call);
				Drawable callIcon = getResources().getDrawable(
						R.drawable.mx_contact_detail_call);
				if (callIcon != null) {
					callIcon.setBounds(0, 0, iconSize, iconSize);
					callIcon.setColorFilter(getResources().getColor(R.color.mx_black), 
							android.graphics.PorterDuff.Mode.SRC_IN);
					button.setCompoundDrawables(callIcon, null, null, null);
					button.setCompoundDrawablePadding(iconPadding);
				}
				button.post(() -> adjustCallButtonPadding(button));
				button.setOnClickListener(v -> onCallClick(v));
				break;
			case SEND_EMAIL:
				button.setText(R.string.mx_contact_detail_mail);
				Drawable mailIcon = getResources().getDrawable(
						R.drawable.mx_contact_detail_mail);
				if (mailIcon != null) {
					mailIcon.setBounds(0, 0, iconSize, iconSize);
					mailIcon.setColorFilter(getResources().getColor(R.color.mx_black), 
							android.graphics.PorterDuff.Mode.SRC_IN);
					button.setCompoundDrawables(mailIcon, null, null, null);
					button.setCompoundDrawablePadding(iconPadding);
				}
				button.post(() -> adjustMailButtonPadding(button));
				button.setOnClickListener(v -> onEmailClick(v));
				break;
			case AUDIO_CALL:
				button.setText(R.string.mx_conversation_last_msg_meeting_call_audio);
				Drawable audioIcon = getResources().getDrawable(
						R.drawable.mx_contact_detail_voice);
				if (audioIcon != null) {
					audioIcon.setBounds(0, 0, iconSize, iconSize);
					audioIcon.setColorFilter(getResources().getColor(R.color.mx_black), 
							android.graphics.PorterDuff.Mode.SRC_IN);
					button.setCompoundDrawables(audioIcon, null, null, null);
					button.setCompoundDrawablePadding(iconPadding);
				}
				button.post(() -> adjustAudioButtonPadding(button));
				button.setOnClickListener(v -> onAudioCallClick(v));
				break;
			case VIDEO_CALL:
				button.setText(R.string.mx_conversation_last_msg_meeting_call_video);
				Drawable videoIcon = getResources().getDrawable(
						R.drawable.mx_contact_detail_video);
				if (videoIcon != null) {
					videoIcon.setBounds(0, 0, iconSize, iconSize);
					videoIcon.setColorFilter(getResources().getColor(R.color.mx_black), 
							android.graphics.PorterDuff.Mode.SRC_IN);
					button.setCompoundDrawables(videoIcon, null, null, null);
					button.setCompoundDrawablePadding(iconPadding);
				}
				button.post(() -> adjustVideoButtonPadding(button));
				button.setOnClickListener(v -> onVideoCallClick(v));
				break;
		}
		
		return button;
	}
	/**
	 * Returns the revisable flag of the first show entry whose column matches. It returns false
	 * for a null person or column, for an empty list, and when nothing matches.
	 */
	private boolean isColumnRevisable(WBPersonExtension person, String columnName) {
		if (person == null || columnName == null) {
			return false;
		}
		
		List<UserDetailShow> userShow = person.getUserShow();
		if (userShow == null || userShow.size() == 0) {
			return false;
		}
		
		for (UserDetailShow show : userShow) {
			if (columnName.equals(show.getColumn())) {
				return show.isRevisable();
			}
		}
		
		return false;
	}

	/**
	 * The current visibility of the rows is read first, so the result depends on what initScreen
	 * has already hidden. A person who is not active gets the deleted suffix on the shown name
	 * (nickname or real name, by the same preference), loses the name's compound drawables, and
	 * has all four rows hidden.
	 */
	private void updateActionVisibility(WBPersonExtension person) {
		boolean isSendBtnVisible = sendLayout.getVisibility() == View.VISIBLE;
		boolean isAttentionBtnVisible = attentionLayout.getVisibility() == View.VISIBLE;
		boolean isBottomBtnVisible = commonPersonLayout.getVisibility() == View.VISIBLE || deleteButtonLayout.getVisibility() == View.VISIBLE;
		if (person != null && !person.isActived()) {
			String deletedSuffix = getResources().getString(R.string.mx_person_deleted);
			if (PreferenceHelper.getBoolean(this, "mx_person_use_nick_name", false)) {
				personNameText.setText(this.person.getNickname() + deletedSuffix);
			} else {
				personNameText.setText(this.person.getName() + deletedSuffix);
			}
			personNameText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
			sendLayout.setVisibility(View.GONE);
			attentionLayout.setVisibility(View.GONE);
			commonPersonLayout.setVisibility(View.GONE);
			deleteButtonLayout.setVisibility(View.GONE);
			return;
		}
		// When none of the action, attention or bottom rows is visible, the remaining rows are
		// hidden so the section collapses.
		if (!isSendBtnVisible && !isAttentionBtnVisible && !isBottomBtnVisible) {
			commonPersonLayout.setVisibility(View.GONE);
			attentionLayout.setVisibility(View.GONE);
			deleteButtonLayout.setVisibility(View.GONE);
		} else {
			// Only the first show entry whose value equals the person's name is checked. If that
			// entry is marked deleted, the common-person, attention and delete rows are hidden.
			List<UserDetailShow> userShow = person.getUserShow();
			if (userShow != null && !userShow.isEmpty()) {
				// 只检查第一个与姓名匹配的条目
				for (UserDetailShow show : userShow) {
					String name = person.getName();
					if (name != null && name.equals(show.getValue())) {
						if (show.isDeleted()) {
							commonPersonLayout.setVisibility(View.GONE);
							attentionLayout.setVisibility(View.GONE);
							deleteButtonLayout.setVisibility(View.GONE);
						}
						break;
					}
				}
			}
		}
		List<UserDetailShow> personShows = this.person.getUserShow();
		if (personShows != null && !personShows.isEmpty()) {
			for (UserDetailShow show : personShows) {
				if (show.isDial()) {
					break;
				}
			}
		}

	}

	/**
	 * Hit test in screen coordinates against the view's measured size, with all four edges
	 * inclusive. A null view counts as a miss.
	 */
	private boolean isTouchInside(View view, int rawX, int rawY) {
		if (view == null) {
			return false;
		}
		int[] coords = new int[2];
		view.getLocationOnScreen(coords);
		int viewLeft = coords[0];
		int viewTop = coords[1];
		int viewRight = viewLeft + view.getMeasuredWidth();
		int viewBottom = viewTop + view.getMeasuredHeight();
		return rawY >= viewTop && rawY <= viewBottom && rawX >= viewLeft && rawX <= viewRight;
	}

	/**
	 * Places the popup at the anchor's right edge, one anchor height above its top. Example: a
	 * 48x48 view at (100, 400) gives (148, 352).
	 */
	private int[] getAnchorPosition(View v, View v2) {
		int[] location = new int[2];
		int[] locationV = new int[2];
		v.getLocationOnScreen(locationV);
		int height = v.getHeight();
		int width = v.getWidth();
		location[0] = locationV[0] + width;
		location[1] = locationV[1] - height;
		return location;
	}

	/**
	 * The fourth PopupWindow argument makes the popup focusable. The empty ColorDrawable
	 * background lets it be dismissed by a touch outside. A tip that is already showing is not
	 * shown again.
	 */
	private void showAttentionTip(View anchor) {
		if (attentionTipPopup == null || attentionTipText == null) {
			int width = 500;
			double screenInches = DeviceInfo.getInstance().getDiagonalInches(this);
			if (screenInches >= TABLET_SCREEN_INCHES) {
				width = 700;
			}

			attentionTipText = new TextView(this);
			attentionTipText.setBackgroundResource(R.drawable.mx_attention_tip_bg);
			attentionTipText.setTextColor(getResources().getColor(R.color.mx_white));
			attentionTipText.setText(R.string.mx_contact_detail_attention_tip);

			attentionTipPopup = new PopupWindow(attentionTipText, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			attentionTipPopup.setBackgroundDrawable(new ColorDrawable());
		}

		int[] popupPosition = getAnchorPosition(anchor, attentionTipText);
		if (!attentionTipPopup.isShowing()) {
			attentionTipPopup.showAtLocation(anchor, Gravity.START | Gravity.TOP, popupPosition[0], popupPosition[1]);
		}
	}

	/**
	 * Hides the working-state row when there is no state, when its id is "nothing", or when its
	 * name is empty. Otherwise it shows the name and, when an icon key is present, loads the icon
	 * URL built by WorkingStateManager. With no icon key, the icon view keeps whatever it showed
	 * before.
	 */
	public void updateUserStateView() {
		MXWorkingStateBean workingState = person.getUserState();
		if (workingState == null) {
			ownnessLayout.setVisibility(View.GONE);
			return;
		} else if (TextUtils.equals(workingState.getId(), "nothing")) {
			ownnessLayout.setVisibility(View.GONE);
			return;
		}

		String stateName = workingState.getName();
		if (TextUtils.isEmpty(stateName)) {
			ownnessLayout.setVisibility(View.GONE);
			return;
		} else {
			ownnessLayout.setVisibility(View.VISIBLE);
		}

		ownnessStateText.setText(stateName);

		String icon = workingState.getIcon();
		if (!TextUtils.isEmpty(icon)) {
			String workingStateIconUrl = WorkingStateManager.getInstance().buildImageUrl(icon, true);
			ImageLoader.getInstance().displayImage(workingStateIconUrl, ownnessIcon);
		}
	}

	private void initView() {
		titleBar = (RelativeLayout) findViewById(R.id.system_title);
		titleDivider = (MXThemeTitleBarDivideView) findViewById(R.id.mx_system_title_divide_view);
		titleNameText = (TextView) findViewById(R.id.title_name);
		titleLeftButton = (ImageButton) findViewById(R.id.title_left_button);
		titleLeftButton.setVisibility(View.VISIBLE);

		titleLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDetailActivity.this.finish();
			}
		});
		// Hide the divider for transparent header
		titleDivider.setVisibility(View.GONE);

		// The status bar is made transparent, and the title bar is pushed down by its height
		// through topMargin. The placeholder added next fills the gap, so the bar and the status
		// area can fade in together.
		MXStatusBarUtils.setStatusBarMode(this, true);
		getWindow().setStatusBarColor(Color.TRANSPARENT);

		RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		int statusBarHeight = MXStatusBarUtils.getStatusBarHeight(this);
		titleLayoutParams.topMargin = statusBarHeight;
		titleBar.setLayoutParams(titleLayoutParams);
		titleBar.bringToFront();
		addStatusBarPlaceholder();

		titleBar.setBackgroundColor(Color.TRANSPARENT);
		titleLeftButton.setColorFilter(getResources().getColor(R.color.mx_black));
		// This white title colour is replaced by the header text colour as soon as the scroll
		// listener reveals the title.
		titleNameText.setTextColor(getResources().getColor(R.color.mx_white));

		titleNameText.setVisibility(View.GONE);

		// backgroundImage and scrollView must be found before setupScrollListener, and
		// detailContainer before updatePaddingForHeader and disableClipping, because those methods
		// return early on null views.
		backgroundImage = (ImageView) findViewById(R.id.contact_detail_background);
		setBackgroundFallbackColor();
		scrollView = (NestedScrollView) findViewById(R.id.contact_detail_scroll_view);
		setupScrollListener();
		userNameContainer = (LinearLayout) findViewById(R.id.container_user_name);
		avatarOrnamentView = (MXAvatarOrnamentImageView) findViewById(R.id.iv_avatarOrnament);
		personNameText = (TextView) findViewById(R.id.person_name);
		deleteButton = (TextView) findViewById(R.id.person_delete_btn);
		commonPersonSwitch = (MXThemeSwitch) findViewById(R.id.mx_swith_common_person);
		statusIcon = (ImageView) findViewById(R.id.status_icon);
		loadingBar = (ProgressBar) findViewById(R.id.firstloading);
		detailContainer = (RelativeLayout) findViewById(R.id.person_detail_contianer);
		updatePaddingForHeader();
		disableClipping();
		attentionSwitch = (MXThemeSwitch) findViewById(R.id.mx_swith_attention);
		sendLayout = (LinearLayout) findViewById(R.id.send_layout);
		deleteButtonLayout = (LinearLayout) findViewById(R.id.person_delete_btn_layout);
		commonPersonLayout = (LinearLayout) findViewById(R.id.mx_common_person);
		attentionLayout = (LinearLayout) findViewById(R.id.mx_spacial_attention);
		integralLayout = (LinearLayout) findViewById(R.id.ll_mx_contact_switch_detail_extra_info_integral);
		meritLayout = (LinearLayout) findViewById(R.id.ll_mx_contact_switch_detail_extra_info_merit);
		integralText = (TextView) findViewById(R.id.integral_content);
		meritText = (TextView) findViewById(R.id.merit_content);
		commonPersonDivider = findViewById(R.id.iv_contact_common_person_divider);
		offlineText = (TextView) findViewById(R.id.offLine);
		attentionCommonLayout = (LinearLayout) findViewById(R.id.mx_attention_and_common_person_layout);
		deptText = (TextView) findViewById(R.id.mx_person_dept);
		positionText = (TextView) findViewById(R.id.mx_person_title);
		attentionTipButton = (ImageButton) findViewById(R.id.mx_attention_tip_btn);
		ownnessLayout = findViewById(R.id.llOwnness);
		ownnessStateText = (TextView) findViewById(R.id.tvState);
		ownnessIcon = (ImageView) findViewById(R.id.ivOwnness);

		dividerAfterCorporate = (FrameLayout) findViewById(R.id.divider_after_corporate_chat);
		
		// The watermark behind the detail container is drawn using the screen density.
		DisplayMetrics dm = WindowUtils.getDisplayMetrics(this);
		float ppi = dm.density;
		WBSysUtils.showWatermarkBackground(detailContainer, ppi);
		// This relies on onCreate having set currentUserId and targetPersonId before initView
		// runs.
		if (currentUserId == targetPersonId) {
			attentionCommonLayout.setVisibility(View.GONE);
		}
		attentionTipButton.setOnTouchListener(this);
		setupCalendarEntry();
	}

	/**
	 * Does nothing when the calendar feature is off. Otherwise it shows the calendar entry, and it
	 * shows the dividers after the work circle and after corporate chat only on another person's
	 * profile. dividerAfterCorporate must already have been found by initView.
	 */
	private void setupCalendarEntry() {
		if (!MXFeatureEngine.getInstance(this).isCalendarEnable()) {
			return;
		}
		
		View dividerAfterWorkCircle = findViewById(R.id.divider_after_work_circle);
		View calendarEntry = findViewById(R.id.ll_contact_me_calendar);
		
		if (calendarEntry != null) {
			calendarEntry.setVisibility(View.VISIBLE);
			calendarEntry.setOnClickListener(v -> onCalendarClick(v));
		}
		
		if (currentUserId != targetPersonId) {
			dividerAfterWorkCircle.setVisibility(View.VISIBLE);
		} else {
			dividerAfterWorkCircle.setVisibility(View.GONE);
		}
		
		if (currentUserId != targetPersonId) {
			dividerAfterCorporate.setVisibility(View.VISIBLE);
		} else {
			dividerAfterCorporate.setVisibility(View.GONE);
		}
	}

	private void openCalendar() {
		String appId = PreferenceHelper.getString(this, "mx_calendar_app_id");
		String calendarUrl = "launchApp://" + appId;
		
		NativeOperation operation = new NativeOperation();
		operation.getExtParamMap().put("user_id", String.valueOf(targetPersonId));
		operation.getExtParamMap().put("type", "dayView");
		operation.construct(calendarUrl);
		
		UrlAppLaunchHelper.getInstance().launchAnyUrl(this, operation, calendarUrl, null, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity draws its own status-bar placeholder in addStatusBarPlaceholder, so the
		// base class placeholder is turned off before the layout is set.
		setIsAddStatusBarPlaceHolderView(false);
		setContentView(R.layout.mx_contact_switch_detail);
		contentContainer = (LinearLayout) findViewById(R.id.contact_detail_content);
		// These avatar options use 10dp rounded corners on top of the kit's default avatar
		// options.
		avatarOptions = new RequestOptions()
				.apply(MXKit.getInstance().getAvatarDisplayImageOptions())
				.transform(new RoundedCornersTransformation(WindowUtils.dip2px(this, 10f), 0));
		targetPersonId = getIntent().getIntExtra(EXTRA_PERSON_ID, -999);
		showSendButton = getIntent().getBooleanExtra(EXTRA_SHOW_SEND_BUTTON, true);
		UserAccount userAccout = MXCacheManager.getInstance().getCurrentUser();
		if (userAccout != null && userAccout.getCurrentIdentity() != null) {
			currentUserId = userAccout.getCurrentIdentity().getId();
		}
		// Stranger status exists only in friend mode, and your own profile is never treated as a
		// stranger.
		if (MXUIEngine.getInstance().getContactManager().isAddNewFriendEnabled(this)) {
			boolean isStrangerRet = !ChatDatabase.getInstance(this).hasPersonalContact(currentUserId,
					targetPersonId);
			isStranger = currentUserId == targetPersonId ? false : isStrangerRet;
		} else {
			isStranger = false;
		}

		// The service must exist before loadPersonDetail runs, and initView must run first because
		// the load callback touches the views it finds.
		personService = new ContactService();
		initView();
		loadPersonDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only the presence of data and a non-empty image_url are checked, not resultCode. The
		// avatar view is reloaded from image_url, and a non-empty avatar_url replaces the person's
		// stored URL, so later clicks pass the new one.
		if (requestCode == REQUEST_CODE_AVATAR && data != null) {
			String imageUrl = data.getStringExtra("image_url");
			if (!TextUtils.isEmpty(imageUrl)) {
				avatarOrnamentView.init(imageUrl +
						"?name=" + person.getName(), person.getOrnament_url());
				String avatarUrl = data.getStringExtra("avatar_url");
				if (!TextUtils.isEmpty(avatarUrl)) {
					person.setAvatar_url(avatarUrl);
				}
			}
		}

		if (messageScreen != null) {
			WBSysUtils.messageChange(this, messageScreen.getMessages(), messageScreen.getAdapter(), requestCode,
					resultCode, data, messageScreen.getGroupID());
		}
	}

	/**
	 * Back finishes the activity directly and consumes the key; other keys go to the default
	 * handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ContactDetailActivity.this.finish();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Only a press on the attention tip button is handled, and the raw coordinates must fall
	 * inside it. It returns false, so the event still reaches the view's other handlers.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (view.getId() == R.id.mx_attention_tip_btn && event.getAction() == MotionEvent.ACTION_DOWN) {
			boolean inside = isTouchInside(view, (int) event.getRawX(), (int) event.getRawY());
			if (inside) {
				showAttentionTip(view);
			}
		}
		return false;
	}
}
