/*
 * Shows the signed-in user's own profile as a vertical list of rows and lets the user edit some of
 * them. onCreate reads the current identity id, starts requestPersonDetail and fills verifyInfoMap
 * from cached real-name check data. When the person detail arrives, initScreen and
 * addUserDetailItems inflate one row per UserDetailShow entry, then optional working-state,
 * verification and score rows. Edit and avatar rows launch child screens for a result, and
 * onActivityResult writes the returned value back through updateFieldValue or loadAvatar. A
 * broadcast receiver registered in onCreate updates the working-state text; onDestroy removes it
 * and clears the verify-complete listener set on the kit singleton.
 */
package com.welbefen.kit.internal.contact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.RealCheckInfo;
import com.welbefen.kit.internal.BaseActivity;
import com.welbefen.kit.internal.common.EditAccountChangeItemActivity;
import com.welbefen.kit.internal.common.MXWorkingStateActivity;
import com.welbefen.kit.internal.common.bean.MXWorkingStateBean;
import com.welbefen.kit.internal.common.bean.UserDetailShow;
import com.welbefen.kit.internal.common.bean.WBPersonExtension;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.startup.MXAppLauncher;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ContactService;
import unnamed.PreferenceUtils;
import unnamed.WorkingStateManager;

@SuppressLint("UseSparseArrays")
public class ContactDetailMeActivity extends BaseActivity {
    /**
     * Glide options built in onCreate from the kit's avatar defaults with disk caching turned off;
     * loadAvatar uses them for every avatar load on this screen.
     */
    private RequestOptions avatarRequestOptions;
    /**
     * Profile returned by requestPersonDetail. It stays null until that callback runs, and every
     * row builder and updateFieldValue read it, so they must only run after it is set.
     */
    private WBPersonExtension personInfo = null;
    private ImageButton backButton = null;
    private TextView titleView = null;
    private ContactService personLoader = null;

    /**
     * Replaced in onCreate by the cached current identity's id, which is then sent as both id
     * arguments to loadPersonDetail.
     */
    private int currentIdentityId = -999;

    private LinearLayout detailContainer = null;

    private boolean hasPendingUpdate = false;

    private LayoutInflater layoutInflater = null;

    /**
     * Maps a detail column to the value TextView of its row. It is filled only for revisable plain
     * rows, so updateFieldValue can refresh an edited value in place.
     */
    private Map<String, TextView> fieldViews = new HashMap<String, TextView>();

    private ImageView avatarView = null;

    private final static int REQUEST_CODE_RESERVED_12 = 12;
    private final static int REQUEST_CODE_RESERVED_14 = 14;
    private final static int REQUEST_CODE_EDIT_ITEM = 15;
    private final static int REQUEST_CODE_AVATAR = 16;

    private String headerType = "H";

    private String userKey;

    private String staffType = "S";

    private String fieldType = "F";

    /**
     * Value view of the working-state row. It is null until addWorkingStateItem runs, and the
     * refresh receiver checks for null before writing to it.
     */
    private TextView workingStateView;

    private BroadcastReceiver refreshReceiver;

    private ProgressBar loadingProgress;

    /**
     * Set to false when the kit reports a finished verification; after that the single verify row
     * shows a notice instead of calling the listener.
     */
    private boolean canVerify = true;
    /**
     * Row label to value for the verification rows, keyed by localized string resources;
     * loadRealCheckInfo fills it with either one entry or three.
     */
    private Map<String, String> verifyInfoMap = new HashMap<String, String>();
    private RealCheckInfo realCheckInfo = null;
    /**
     * Kit-level handler read once in initView. When set, it enables the verification rows and
     * stops the name and cellvoice1 rows from opening the edit screen.
     */
    private MXKit.OnVerifyClickListener verifyClickListener = null;
    /**
     * Container index of the avatar row, recorded just before that row is added; addScoreItems
     * places the score rows right after it.
     */
    private int insertIndex = 0;

    private void loadAvatar(String avatarUrl, ImageView v) {
        // Returns without loading once the activity is finishing, so no image request is started
        // for a screen that is going away.
        if (isFinishing()) {
            return;
        }
        ImageLoader.getInstance().displayImage(avatarUrl, v, avatarRequestOptions);
    }

    /**
     * Writes an edited value into the first UserDetailShow whose column equals fieldName and, when
     * that column has a registered view, into its row. A null or whitespace-only value clears the
     * text. Columns without a view in fieldViews are updated in the model only.
     */
    private void updateFieldValue(String fieldName, String value) {

        // Edits to department return at once, leaving both the model and the screen unchanged.
        if ("department".equals(fieldName)) {
            return;
        }

        List<UserDetailShow> details = personInfo.getUserShow();
        if (details == null || details.isEmpty()) {
            return;
        }

        for (UserDetailShow detail : details) {
            if (fieldName.equals(detail.getColumn()) == false) {
                continue;
            }
            detail.setValue(value);

            TextView valueView = fieldViews.get(fieldName);
            if (valueView != null) {
                if (value == null || "".equals(value.trim())) {
                    valueView.setText("");
                } else {
                    // 显示型用户明细项的名称为 身份证号,则应该做成 * 写型
                    if (TextUtils.equals(fieldName, "id_number") || "\u8eab\u4efd\u8bc1\u53f7".equals(detail
                            .getName())) {
                        WBSysUtils.setHideCardId(valueView, value);
                    } else {
                        valueView.setText(value);
                    }
                }
            }

            break;
        }
    }

    /**
     * Adds integral and merit rows from personInfo as plain rows with the arrow hidden and no
     * click handler.
     */
    private void addScoreItems() {
        // Negative scores hide the row; zero is shown. Integral goes in first at insertIndex + 1,
        // and merit goes in the next position after the rows already placed. With the avatar at
        // child 0, integral is at 1 and merit at 2.
        int scoreIndex = Math.min(insertIndex + 1, detailContainer.getChildCount());
        if (personInfo.getIntegral() >= 0) {
            View pairArea = layoutInflater.inflate(R.layout.mx_person_detail_simple_item, null);
            TextView pairValue = (TextView) pairArea.findViewById(R.id.item_value);
            ImageView itemArrow = (ImageView) pairArea.findViewById(R.id.item_arrow);
            TextView pairName = (TextView) pairArea.findViewById(R.id.item_name);
            itemArrow.setVisibility(View.GONE);
            pairName.setText(R.string.mx_contact_detail_me_integral);
            pairValue.setText(String.valueOf(personInfo.getIntegral()));
            // The post-increment puts merit directly after integral; if integral is hidden, merit
            // takes scoreIndex itself.
            detailContainer.addView(pairArea, scoreIndex++);
        }
        if (personInfo.getMerit_score() >= 0) {
            View pairArea = layoutInflater.inflate(R.layout.mx_person_detail_simple_item, null);
            TextView pairValue = (TextView) pairArea.findViewById(R.id.item_value);
            ImageView itemArrow = (ImageView) pairArea.findViewById(R.id.item_arrow);
            TextView pairName = (TextView) pairArea.findViewById(R.id.item_name);
            itemArrow.setVisibility(View.GONE);
            pairValue.setText(String.valueOf(personInfo.getMerit_score()));
            pairName.setText(R.string.mx_contact_detail_me_merit_score);
            detailContainer.addView(pairArea, scoreIndex);
        }
    }

    /**
     * Builds the tappable working-state row from personInfo's user state and appends it to the
     * container, which places it right after the row that triggered it in addUserDetailItems. No
     * row is added when the profile carries no state.
     */
    private void addWorkingStateItem() {
        final MXWorkingStateBean mxWorkingStateBean = personInfo.getUserState();

        if (mxWorkingStateBean == null) {
            return;
        }

        // The state is cached in WorkingStateManager before the row is built; the click handler
        // below only starts MXWorkingStateActivity and passes no extras.
        WorkingStateManager.getInstance().saveWorkingState(mxWorkingStateBean);
        View pairArea = layoutInflater.inflate(R.layout.mx_person_detail_simple_item_me, null);
        View pairAreaParent = (LinearLayout) pairArea.findViewById(R.id.item_container);
        workingStateView = (TextView) pairArea.findViewById(R.id.item_value);
        ImageView itemArrow = (ImageView) pairArea.findViewById(R.id.item_arrow);
        TextView pairName = (TextView) pairArea.findViewById(R.id.item_name);
        pairName.setText(getString(R.string.mx_working_state));
        String stateId = mxWorkingStateBean.getId();
        // The id nothing shows a prompt to set a state. Any other id shows the state's name, and
        // an empty name leaves the layout's default text.
        if (TextUtils.equals(stateId, "nothing")) {
            workingStateView.setText(getString(R.string.mx_working_state_set));
        } else {
            if (!TextUtils.isEmpty(mxWorkingStateBean.getName())) {
                workingStateView.setText(mxWorkingStateBean.getName());
            }
        }
        itemArrow.setVisibility(View.VISIBLE);
        pairAreaParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent launchIntent = new Intent(ContactDetailMeActivity.this, MXWorkingStateActivity.class);
                startActivity(launchIntent);
            }
        });
        detailContainer.addView(pairArea);
        return;
    }

    /**
     * Appends one row per UserDetailShow entry, in list order, and picks the layout by column:
     * avatar, qrcode, or a plain value row. It then adds the verification rows when a verify
     * listener is set and verifyInfoMap has entries, and last the score rows after the avatar row.
     * Rows are added to whatever the container already holds, and fieldViews is rebuilt only when
     * the list is non-empty.
     */
    private void addUserDetailItems() {
        List<UserDetailShow> details = this.personInfo.getUserShow();

        if (details == null || details.isEmpty()) {
        } else {
            fieldViews.clear();

            for (final UserDetailShow detail : details) {
                LinearLayout pairAreaParent;
                String fieldKey = detail.getColumn();
                String fieldValue = detail.getValue();
                if (fieldValue != null) {
                    fieldValue = fieldValue.trim();
                }
                View pairArea;

                if ("avatar".equals(fieldKey)) {
                    pairArea = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item_avatar, null);

                    avatarView = (ImageView) pairArea.findViewById(R.id.avatar);
                    String avatarUrl = this.personInfo.getAvatar_url();
                    // The display name is added as a name query parameter for this view only; the
                    // large-avatar screen receives the bare small and large URLs.
                    String displayUrl = avatarUrl + "?name=" + this.personInfo.getName();

                    loadAvatar(displayUrl, avatarView);
                    ImageView itemArrow = (ImageView) pairArea.findViewById(R.id.item_arrow);
                    // Only a revisable avatar opens LargeAvatarActivity. That screen is always
                    // told the avatar is revisable, and its result comes back under
                    // REQUEST_CODE_AVATAR.
                    if (detail.isRevisable()) {

                        itemArrow.setVisibility(View.VISIBLE);
                        pairAreaParent = (LinearLayout) pairArea.findViewById(R.id.item_container);

                        pairAreaParent.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(ContactDetailMeActivity.this, LargeAvatarActivity.class);
                                intent.putExtra("small_avatar", personInfo.getAvatar_url());
                                MXLog.log("mxdebug", "[ContactDetailMeActivity] small avatar url is {} ",
                                        personInfo.getAvatar_url());
                                intent.putExtra("large_avatar", personInfo.getLargeAvatar_url());
                                MXLog.log("mxdebug", "[ContactDetailMeActivity] large avatar url is {} ",
                                        personInfo.getLargeAvatar_url());
                                intent.putExtra("person_id", personInfo.getId());
                                intent.putExtra("avatar_revisable", true);
                                startActivityForResult(intent, REQUEST_CODE_AVATAR);
                            }
                        });
                    } else {
                        itemArrow.setVisibility(View.INVISIBLE);
                    }

                    // Read before the addView below, so it equals the avatar row's own index; with
                    // the avatar as the first entry it is 0.
                    insertIndex = detailContainer.getChildCount();
                }

                else if ("qrcode".equals(fieldKey)) {

                    // The QR row opens ContactDetailMeQRActivity with the avatar URL and name
                    // whether or not the entry is revisable.
                    pairArea = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item_qr, null);
                    pairAreaParent = (LinearLayout) pairArea.findViewById(R.id.item_container);

                    ImageView itemArrow = (ImageView) pairArea.findViewById(R.id.item_arrow);

                    pairAreaParent.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(ContactDetailMeActivity.this, ContactDetailMeQRActivity.class);
                            it.putExtra("user_avatar", personInfo.getAvatar_url());
                            it.putExtra("user_name", personInfo.getName());
                            startActivity(it);

                        }
                    });

                } else {

                    pairArea = this.layoutInflater.inflate(R.layout.mx_person_detail_simple_item_me, null);
                    pairAreaParent = (LinearLayout) pairArea.findViewById(R.id.item_container);
                    LinearLayout value_container = (LinearLayout) pairArea.findViewById(R.id.item_value_container);

                    TextView pairValue = (TextView) pairArea.findViewById(R.id.item_value);
                    ImageView itemArrow = (ImageView) pairArea.findViewById(R.id.item_arrow);

                    // An id_number column, or an entry whose display name equals the escaped
                    // string here, is shown masked through WBSysUtils.setHideCardId instead of as
                    // plain text.
                    if (TextUtils.equals(fieldKey, "id_number") || "\u8eab\u4efd\u8bc1\u53f7".equals(detail
                            .getName())) {
                        WBSysUtils.setHideCardId(pairValue, fieldValue);
                    } else {
                        pairValue.setText(fieldValue);
                    }

                    pairValue.setVisibility(View.VISIBLE);
                    if (detail.isRevisable()) {

                        // When a verify listener is set, name and cellvoice1 stay read-only on
                        // this screen: the arrow is hidden and no click handler is set, though
                        // their views still go into fieldViews.
                        if ("cellvoice1".equals(fieldKey) || "name".equals(fieldKey)) {
                            if (verifyClickListener != null) {
                                itemArrow.setVisibility(View.GONE);
                            } else {
                                itemArrow.setVisibility(View.VISIBLE);

                                pairAreaParent.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent it = new Intent(ContactDetailMeActivity.this, EditAccountChangeItemActivity.class);
                                        it.putExtra("edit_item", detail.getColumn());
                                        it.putExtra("item_name", detail.getName());
                                        it.putExtra("item_value", detail.getValue());
                                        // The edit screen's result returns change_column and
                                        // change_value, which onActivityResult passes to
                                        // updateFieldValue.
                                        startActivityForResult(it, REQUEST_CODE_EDIT_ITEM);
                                    }
                                });

                            }
                        } else {
                            itemArrow.setVisibility(View.VISIBLE);

                            pairAreaParent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent it = new Intent(ContactDetailMeActivity.this, EditAccountChangeItemActivity.class);
                                    it.putExtra("edit_item", detail.getColumn());
                                    it.putExtra("item_name", detail.getName());
                                    it.putExtra("item_value", detail.getValue());
                                    startActivityForResult(it, REQUEST_CODE_EDIT_ITEM);
                                }
                            });
                        }

                        // Only revisable rows are registered, so updateFieldValue never refreshes
                        // a read-only value on screen.
                        fieldViews.put(detail.getColumn(), pairValue);
                    } else {
                        itemArrow.setVisibility(View.GONE);
                    }

                }

                ImageView headerDivider = (ImageView) pairArea.findViewById(R.id.item_divider);

                // A row added to an empty container hides its top divider; every later row keeps
                // it.
                if (detailContainer.getChildCount() == 0) {
                    headerDivider.setVisibility(View.GONE);
                }

                TextView pairName = (TextView) pairArea.findViewById(R.id.item_name);
                String shownName = detail.getName();
                if (shownName != null) {
                    shownName = shownName.trim();
                }
                pairName.setText("" + shownName);
                detailContainer.addView(pairArea);

                // The working-state row goes right after the row whose column equals the stored
                // preference value; if no column matches, no working-state row is added.
                boolean isWorkingShow = TextUtils.equals(fieldKey, PreferenceUtils.readString(this, "mx_mine_working_state_show_under_key"));
                if (isWorkingShow) {
                    addWorkingStateItem();
                }
            }

        }
        // verifyInfoMap is filled by loadRealCheckInfo in onCreate, so these rows appear only if
        // that map already has entries when the detail callback builds the screen.
        if (verifyClickListener != null && verifyInfoMap != null && verifyInfoMap.size() != 0) {
            addVerifyItems();
        }
        addScoreItems();
    }

    /**
     * Adds one row per entry of verifyInfoMap. A one-entry map, as loadRealCheckInfo produces for
     * a missing or failed check, gives a single tappable row. The three-entry verified case gives
     * status, card type and card number rows; they are read by key, so their order is fixed
     * whatever the map's iteration order, and none of them is tappable.
     */
    private void addVerifyItems() {
        for (int i = 0; i < verifyInfoMap.size(); i++) {
            View pairArea = layoutInflater.inflate(R.layout.mx_person_detail_simple_item, null);
            LinearLayout pairAreaParent = (LinearLayout) pairArea.findViewById(R.id.item_container);
            final TextView pairValue = (TextView) pairArea.findViewById(R.id.item_value);
            ImageView itemArrow = (ImageView) pairArea.findViewById(R.id.item_arrow);
            TextView pairName = (TextView) pairArea.findViewById(R.id.item_name);
            if (verifyInfoMap.size() == 1) {
                itemArrow.setVisibility(View.VISIBLE);
                pairAreaParent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While canVerify holds, a tap hands the launcher's login name and
                        // password to the kit's verify listener; after completion, a tap only
                        // shows the verify notice toast.
                        if (canVerify) {
                            if (verifyClickListener != null) {
                                verifyClickListener.onClick(MXAppLauncher.getInstance().getLoginName(), MXAppLauncher.getInstance().getPassword());
                            }
                        } else {
                            WBSysUtils.toast(ContactDetailMeActivity.this, "" + getString(R.string.verify_notice), Toast.LENGTH_SHORT);
                        }
                    }
                });
                pairName.setText(getString(R.string.real_check));
                pairValue.setText(verifyInfoMap.get(getString(R.string.real_check)));
                // Registered on the kit singleton and cleared in onDestroy. On completion it
                // rewrites this row's value and blocks further taps.
                MXKit.getInstance().setOnVerifyCompleteListener(new MXKit.OnVerifyCompleteListener() {
                    @Override
                    public void onComplete() {
                        pairValue.setText(getString(R.string.not_verify));
                        canVerify = false;
                    }
                });
            } else {
                itemArrow.setVisibility(View.GONE);
                pairValue.setVisibility(View.VISIBLE);
                if (i == 0) {
                    pairName.setText(getString(R.string.real_check));
                    pairValue.setText(verifyInfoMap.get(getString(R.string.real_check)));
                } else if (i == 1) {
                    pairName.setText(getString(R.string.card_name));
                    pairValue.setText(verifyInfoMap.get(getString(R.string.card_name)));
                } else if (i == 2) {
                    pairName.setText(getString(R.string.card_num));
                    String cardNum = verifyInfoMap.get(getString(R.string.card_num));
                    // Numbers longer than 14 characters keep the first four and everything from
                    // index 14, with ten asterisks between. An 18-character number shows its first
                    // 4, ten stars and its last 4; shorter or empty numbers get no value text.
                    if (!TextUtils.isEmpty(cardNum) && cardNum.length() > 14) {
                        pairValue.setText(cardNum.substring(0, 4) +
                                "**********" +
                                cardNum.substring(14));
                    }
                }
            }
            ImageView headerDivider = (ImageView) pairArea.findViewById(R.id.item_divider);

            if (detailContainer.getChildCount() == 0) {
                headerDivider.setVisibility(View.GONE);
            }
            detailContainer.addView(pairArea);
        }
    }

    /**
     * Rebuilds verifyInfoMap from the real-check record cached under chk_key plus the current
     * account id. No record gives one not-verified entry, and a record without a certificate
     * number gives one failed entry. A record with a number gives three entries: verified status,
     * ID card type and the certificate number.
     */
    private void loadRealCheckInfo() {
        if (!verifyInfoMap.isEmpty()) {
            verifyInfoMap.clear();
        }
        int accoutId = MXAPI.getInstance(ContactDetailMeActivity.this).currentUser().getAccountId();
        MXAPI.getInstance(ContactDetailMeActivity.this);
        realCheckInfo = (RealCheckInfo) MXAPI.readObj("chk_key" + accoutId);
        if (realCheckInfo == null) {
            verifyInfoMap.put(getResources().getString(R.string.real_check), getString(R.string.not_verify));
        } else {
            if (TextUtils.isEmpty(realCheckInfo.getCertificateNo())) {
                verifyInfoMap.put(getResources().getString(R.string.real_check), getString(R.string.verify_failed));
            } else {
                verifyInfoMap.put(getResources().getString(R.string.real_check), getString(R.string.verified));
                verifyInfoMap.put(getResources().getString(R.string.card_name), getString(R.string.id_card));
                verifyInfoMap.put(getResources().getString(R.string.card_num), realCheckInfo.getCertificateNo());
            }
        }
    }

    /**
     * Shows the progress bar and asks ContactService for the current identity's detail. On success
     * the result is stored in personInfo, the rows are built and the progress bar is hidden.
     */
    private void requestPersonDetail() {
        loadingProgress.setVisibility(View.VISIBLE);
        WBViewCallBack callBack = new WBViewCallBack(this) {
            @Override
            public void success(Object responseObject) {
                super.success(responseObject);
                // The response is cast directly, so the service must deliver a WBPersonExtension
                // to this callback.
                personInfo = (WBPersonExtension) responseObject;
                initScreen();
                loadingProgress.setVisibility(View.GONE);
            }
        };
        this.personLoader.loadPersonDetail(currentIdentityId, currentIdentityId, callBack);
    }

    private void initScreen() {
        this.titleView.setText(R.string.mx_more_current_account_info);
        // The container is looked up before any row is built, because every row builder adds to
        // detailContainer.
        detailContainer = (LinearLayout) findViewById(R.id.detail_content_container);
        addUserDetailItems();
    }

    private void initView() {
        this.titleView = (TextView) this.findViewById(R.id.title_name);
        this.backButton = (ImageButton) this.findViewById(R.id.title_left_button);
        this.backButton.setVisibility(View.VISIBLE);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingProgress = (ProgressBar) findViewById(R.id.firstloading);
        // The listener is captured once, before any row is built; the row builders and click
        // handlers use this field, not the kit's current value.
        verifyClickListener = MXKit.getInstance().getOnVerifyClickListener();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {

        if (arg1 == RESULT_OK) {

            switch (arg0) {
                case REQUEST_CODE_AVATAR:
                    MXLog.log("mxmail", "[ContactDetailMeActivity] [onActivityResult] fill avatar with url {} ",
                            arg2.getStringExtra("image_url"));
                    loadAvatar(arg2.getStringExtra("image_url"), avatarView);

                    String newAvatarUrl = arg2.getStringExtra("avatar_url");

                    personInfo.setAvatar_url(newAvatarUrl);
                    break;
                case REQUEST_CODE_EDIT_ITEM:
                    String newValue = arg2.getStringExtra("change_value");
                    String column = arg2.getStringExtra("change_column");
                    this.updateFieldValue(column, newValue);
                    break;
            }
        }

        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_person_detail_me);

        layoutInflater = LayoutInflater.from(this);

        // With disk caching off, an avatar changed on the server under the same URL is fetched
        // again rather than served from Glide's disk cache.
        avatarRequestOptions = new RequestOptions().apply(MXKit.getInstance().getAvatarDisplayImageOptions())
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        currentIdentityId = MXCacheManager.getInstance().getCurrentUser().getCurrentIdentity().getId();

        this.personLoader = new ContactService();

        this.initView();

        this.requestPersonDetail();
        loadRealCheckInfo();
        IntentFilter filter = new IntentFilter();
        filter.addAction("mxkit_contact_me_refresh_sate");
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are ignored. The refresh action changes the
                // working-state text only when its data extra is non-empty and that row already
                // exists.
                if (TextUtils.isEmpty(intent.getAction())) {
                    return;
                }
                if ("mxkit_contact_me_refresh_sate".equals(intent.getAction())) {
                    String working = intent.getStringExtra("data");
                    if (workingStateView != null && !TextUtils.isEmpty(working)) {
                        workingStateView.setText(working);
                    }
                }
            }
        };
        // Only senders holding the kit's signature permission can deliver to this receiver,
        // although it is registered as exported.
        registerReceiver(refreshReceiver, filter, MXKit.getInstance().getAppSignaturePermission(), null,  RECEIVER_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and addVerifyItems, so the kit singleton no
        // longer calls back into this screen's views.
        unregisterReceiver(refreshReceiver);
        MXKit.getInstance().setOnVerifyCompleteListener(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back finishes the activity and consumes the event; every other key goes to the
        // superclass.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            this.finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
