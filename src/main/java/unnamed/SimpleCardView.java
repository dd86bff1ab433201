package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.MXRequestCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.im.CardMessageBody;
import com.welbefen.kit.internal.common.bean.im.CardMessageConfig;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.groupnote.view.MXChatGroupNoteJoinPersonListView;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.MXCardBodyView;
import com.welbefen.kit.utils.ThemeUtils;
import com.welbefen.kit.utils.logutils.MXLog;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 *
 * 普通卡片
 */
public class SimpleCardView implements CardPlugin {
    /**
     * Views looked up in createView. The binding methods and click handlers read them, so they are
     * only valid after createView has run on this instance.
     */
    private MXCardBodyView bodyView;
    private TextView oneButton;
    private LinearLayout twoButtonsLayout;
    private TextView leftButton;
    private TextView rightButton;
    private LinearLayout moreButtonsLayout;

    private View dividerView;
    /**
     * Chat config, stored by createView only after the body parses. applyScenario reads its
     * isMulti flag; no listeners are bound when parsing fails, so clicks never reach it with a
     * null config.
     */
    private CardMessageConfig config;
    private FrameLayout customLayout;

    public static final String ACTION_PREFIX = "action://";

    /**
     * Values matched against a button's color field. Any other non-empty value is parsed as a
     * literal color.
     */
    public static final String RED_COLOR     = "red";
    public static final String DEFAULT_COLOR = "default";

    /**
     * Applies one button item's label, visibility, bold face and color. Callers set the click
     * listener first. Android's setOnClickListener marks a view clickable, so this method must run
     * afterwards for the disable flag to stick. A disabled button stays visible but ignores taps.
     * For color, "red" uses the red resource, "default" the theme color, and anything else goes
     * through Color.parseColor (for example "#FF8800"). With no color, disabled buttons get the
     * disabled gray and enabled ones the theme color.
     */
    private void bindButtonStyle(Context context, final TextView btn, final CardMessageBody.ButtonBean.BtnItemsBean item) {
        if (item == null || btn == null) {
            return;
        }

        btn.setClickable(true);
        btn.setVisibility(item.isHidden() ? View.GONE : View.VISIBLE);
        btn.setText(item.getName());
        btn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        if (item.isDisable()) {
            btn.setClickable(false);
        }

        if (!TextUtils.isEmpty(item.getColor())) {
            if (TextUtils.equals(RED_COLOR, item.getColor())) {
                btn.setTextColor(context.getResources().getColor(R.color.mx_card_btn_red));
            } else if (TextUtils.equals(DEFAULT_COLOR, item.getColor())) {
                btn.setTextColor(ThemeUtils.currentColor(context));
            } else {
                btn.setTextColor(Color.parseColor(item.getColor()));
            }
        } else {
            if (item.isDisable()) {
                btn.setTextColor(context.getResources().getColor(R.color.mx_card_button_disable_color));
            } else {
                btn.setTextColor(ThemeUtils.currentColor(context));
            }
        }
    }

    /**
     * Picks a layout by button count: one item uses the single button, two use the left/right
     * pair, and three or more use the inflated list. With zero items nothing changes, so the
     * button areas stay hidden as createView left them.
     */
    private void bindButtons(final Context context, final CardMessageBody body, final int messageId) {
        int num = body.getButton().getBtnItems().size();
        if (num > 0) {
            if (num == 1) {
                bindSingleButton(context, body, messageId);
            } else if (num == 2) {
                bindTwoButtons(context, body, messageId);
            } else {
                bindMultipleButtons(context, body, messageId);
            }
        }
    }

    /**
     * Reports a click of one button on one card, sending both ids as strings. On success the reply
     * is the card's new body. The cached entry for this message is dropped, and the reply is
     * re-serialized and parsed as a CardMessageBody. Only if it differs from the shown body is it
     * stored and a refresh broadcast, so an unchanged card causes no database write.
     */
    private void reportButtonClick(final Context context, final CardMessageBody cardBody, final CardMessageBody.ButtonBean.BtnItemsBean item, final int messageId) {
        ConversationService conservationService = new ConversationService();
        WBViewCallBack callBack = new WBViewCallBack(context) {
            @Override
            public void success(Object object) {
                if (object == null) {
                    return;
                }
                // The cache entry is evicted before the sameness check, so it is dropped even when
                // the card turns out unchanged.
                MessageCache.getInstance().remove(String.valueOf(messageId));
                String dbJSONString = JSON.toJSONString((JSONObject) object);
                CardMessageBody newCardBody = JSON.parseObject(dbJSONString, CardMessageBody.class);
                if (ConversationMessageHelper.getInstance().isSameCardBody(cardBody, newCardBody)) {
                    return;
                }
                refreshMessage(SimpleCardView.this, context, dbJSONString, messageId);
            }

            @Override
            public void failure(MXError error) {
                // Logs first, then lets the base callback handle the error.
                MXLog.log("mxmessage", "[MXOcuCardView] [cardBtnClickCallBack] failureError:{}", error);
                super.failure(error);
            }
        };
        conservationService.reportCardMessageClick(String.valueOf(cardBody.getId()),
            String.valueOf(item.getId()),
            callBack);
    }

    /**
     * Click target for list buttons; the tapped view is not used.
     */
    private void onButtonClick(final Context context, final CardMessageBody body,
                               final CardMessageBody.ButtonBean.BtnItemsBean item,
                               final int messageId, View btn) {
        handleButtonClick(context, body, item, messageId);
    }

    private void handleActionUrl(final Context context, final CardMessageBody cardBody,
                                 final CardMessageBody.ButtonBean.BtnItemsBean cardButton,
                                 final String actionUrl,
                                 final int messageId) {
        //更新上报
        if (TextUtils.isEmpty(actionUrl)) {
            return;
        }
        if (!actionUrl.startsWith(ACTION_PREFIX) && !actionUrl.startsWith("native://")) {
            return;
        }
        reportButtonClick(context, cardBody, cardButton, messageId);

        if (actionUrl.startsWith(ACTION_PREFIX)) {
            // Splitting on the prefix must give exactly two parts: the empty text before it and
            // the command after it. A URL containing the prefix twice, or with nothing after it,
            // stops here.
            String[] tempStr = actionUrl.split(ACTION_PREFIX);
            if (tempStr != null && tempStr.length == 2) {
                String subUrl = tempStr[1];
                if (TextUtils.isEmpty(subUrl)) {
                    return;
                }

                // The command is the text before the first '?'. Only the segment between the first
                // and any second '?' is used as the payload.
                String[] subStr = subUrl.split("\\?");
                String commondStr = subStr[0];

                if (TextUtils.isEmpty(commondStr)) {
                    return;
                }

                if (TextUtils.equals("request", commondStr)) {
                    String paramStr = subStr.length > 1 ? subStr[1] : null;
                    if (!TextUtils.isEmpty(paramStr)) {
                        paramStr = URLDecoder.decode(paramStr);
                        // The GET result is ignored; failures are only logged.
                        requestUrl(context, paramStr, new MXRequestCallBack(context) {
                            @Override
                            public void onSuccess(String body) {
                            }

                            @Override
                            public void onFailure(MXError error) {
                                MXLog.log("error", "[parseActionUrl] error:{}", error);
                            }
                        });
                    }
                }
            }
        } else if (actionUrl.startsWith("native://")) {
            // The card type is added as the extra "type" parameter before the scenario id is set
            // and the URL is launched.
            String cardType =cardBody.getCard_type();
            NativeOperation operation = new NativeOperation();
            operation.construct(actionUrl);
            operation.getExtParamMap().put("type", cardType);
            applyScenario(operation);
            UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, actionUrl, null, false);
        }
    }

    /**
     * Static bridge used by the anonymous report callback to reach the instance's
     * broadcastRefresh.
     */
    static void refreshMessage(final SimpleCardView cardPresenter, final Context context, final String body, final int messageId) {
        cardPresenter.broadcastRefresh(context, body, messageId);
    }

    /**
     * Stores the new body for this message id and broadcasts a forced refresh only when exactly
     * one row was updated. The broadcast is limited to receivers holding the app signature
     * permission.
     */
    private void broadcastRefresh(Context context, String body, int messageId) {
        int result = ChatDatabase.getInstance(context).updateMessageBody(messageId, body);
        if (result == 1) {
            Intent intent = new Intent("com.welbefen.action.message.refresh");
            intent.putExtra("com.welbefen.action.message.refresh.force", true);
            context.sendBroadcast(intent, MXKit.getInstance().getAppSignaturePermission());
        }
    }

    /**
     * Tags the operation with the chat scenario taken from config, which createView must already
     * have set.
     */
    private void applyScenario(NativeOperation operation) {
        // 1002: group chat, 1001: single chat
        int scenarioId = config.isMulti() ? 1002 : 1001;
        operation.setScenarioId(scenarioId);
    }

    /**
     * Single-button click always acts on the first item; a null body does nothing.
     */
    private void onSingleButtonClick(final CardMessageBody cardBody, final Context context, final int messageId, View btn) {
        if (cardBody != null) {
            final CardMessageBody.ButtonBean.BtnItemsBean cardButton = cardBody.getButton().getBtnItems().get(0);
            handleButtonClick(context, cardBody, cardButton, messageId);
        }
    }

    private boolean launchApp(final Context context, final CardMessageBody cardBody, String nativeUrl, String schemeOrUrl) {
        NativeOperation operation = new NativeOperation();
        operation.construct(nativeUrl);
        if (!TextUtils.isEmpty(nativeUrl) && nativeUrl.startsWith("native://")) {
            String cardType =cardBody.getCard_type();
            operation.getExtParamMap().put("type", cardType);
        }
        applyScenario(operation);
        return UrlAppLaunchHelper.getInstance().launchAnyUrl(context, operation, nativeUrl, schemeOrUrl, false);
    }

    /**
     * Shows the list area and inflates one row per item after clearing any existing rows. The last
     * row hides its divider, so with three items dividers show under the first two only.
     */
    private void bindMultipleButtons(final Context context, final CardMessageBody body, final int messageId) {
        oneButton.setVisibility(View.GONE);
        twoButtonsLayout.setVisibility(View.GONE);
        moreButtonsLayout.setVisibility(View.VISIBLE);
        List<CardMessageBody.ButtonBean.BtnItemsBean> btnLists = body.getButton().getBtnItems();
        if (btnLists.isEmpty()) {
            return;
        }
        if (moreButtonsLayout != null) {
            moreButtonsLayout.removeAllViews();
        }
        for (int i = 0; i < btnLists.size(); i++) {
            final CardMessageBody.ButtonBean.BtnItemsBean cardBtn = btnLists.get(i);
            View parent = LayoutInflater.from(context).inflate(R.layout.mx_item_ocu_card_btn, null);
            TextView tvButton = (TextView) parent.findViewById(R.id.tvBtn);
            tvButton.setOnClickListener((View v) -> {
                onButtonClick(context, body, cardBtn, messageId, v);
            });
            // Styling runs after the listener is set, so a disabled item's setClickable(false) is
            // not undone.
            bindButtonStyle(context, tvButton, cardBtn);
            if (i == btnLists.size() - 1) {
                parent.findViewById(R.id.itemBtnDivide).setVisibility(View.GONE);
            }
            moreButtonsLayout.addView(parent);
        }

    }

    private void handleButtonClick(Context context, CardMessageBody cardBody, CardMessageBody.ButtonBean.BtnItemsBean cardButton, int messageId) {
        if (cardButton == null) return;
        if (!TextUtils.isEmpty(cardButton.getAppUrl()) || !TextUtils.isEmpty(cardButton.getUrl())) {
            if (launchApp(context, cardBody, cardButton.getAppUrl(), cardButton.getUrl())) {
                reportButtonClick(context, cardBody, cardButton, messageId);
            }
        } else {
            if (!TextUtils.isEmpty(cardButton.getActionUrl())
                && (cardButton.getActionUrl().startsWith(ACTION_PREFIX)
                || cardButton.getActionUrl().startsWith("native://"))) {
                handleActionUrl(context, cardBody, cardButton, cardButton.getActionUrl(), messageId);
            } else {
                reportButtonClick(context, cardBody, cardButton, messageId);
            }
        }
    }

    /**
     * The left button maps to item 0.
     */
    private void onLeftButtonClick(final CardMessageBody cardBody, final Context context, final int messageId, View btn) {
        if (cardBody != null) {
            final CardMessageBody.ButtonBean.BtnItemsBean cardButton = cardBody.getButton().getBtnItems().get(0);
            handleButtonClick(context, cardBody, cardButton, messageId);
        }
    }

    /**
     * Shows only the single button and styles it from item 0. The listener is set before styling
     * to keep the clickable rule in bindButtonStyle.
     */
    private void bindSingleButton(final Context context, final CardMessageBody body, final int messageId) {
        oneButton.setVisibility(View.VISIBLE);
        twoButtonsLayout.setVisibility(View.GONE);
        moreButtonsLayout.setVisibility(View.GONE);
        oneButton.setOnClickListener((View btn) -> {
            onSingleButtonClick(body, context, messageId, btn);
        });
        CardMessageBody.ButtonBean.BtnItemsBean btnItsmOne = body.getButton().getBtnItems().get(0);
        bindButtonStyle(context, oneButton, btnItsmOne);

    }

    /**
     * The right button maps to item 1; bindButtons wires it only when there are exactly two items.
     */
    private void onRightButtonClick(final CardMessageBody cardBody, final Context context, final int messageId, View btn) {
        if (cardBody != null) {
            final CardMessageBody.ButtonBean.BtnItemsBean cardButton = cardBody.getButton().getBtnItems().get(1);
            handleButtonClick(context, cardBody, cardButton, messageId);
        }
    }

    /**
     * Shows the left/right pair for items 0 and 1 and hides the other button areas.
     */
    private void bindTwoButtons(final Context context, final CardMessageBody body, final int messageId) {
        oneButton.setVisibility(View.GONE);
        twoButtonsLayout.setVisibility(View.VISIBLE);
        moreButtonsLayout.setVisibility(View.GONE);
        leftButton.setOnClickListener((View btn) -> {
            onLeftButtonClick(body, context, messageId, btn);
        });
        rightButton.setOnClickListener((View btn) -> {
            onRightButtonClick(body, context, messageId, btn);
        });
        CardMessageBody.ButtonBean.BtnItemsBean leftItem = body.getButton().getBtnItems().get(0);
        bindButtonStyle(context, leftButton, leftItem);
        CardMessageBody.ButtonBean.BtnItemsBean rightItem = body.getButton().getBtnItems().get(1);
        bindButtonStyle(context, rightButton, rightItem);
    }


    /**
     * Builds the card view for one message. All views are looked up before parsing, so a null body
     * still returns the inflated layout, with its layout defaults and no buttons bound. Otherwise
     * every content and button area is hidden first, and only the parts this card needs are shown
     * again.
     */
    @Override
    public View createView(final Context context, CardMessageConfig config, final ConversationMessage message) {
        View rootView = View.inflate(context, R.layout.mx_card_simple_view_layout, null);
        bodyView = (MXCardBodyView) rootView.findViewById(R.id.mx_card_body_layout);
        oneButton = (TextView) rootView.findViewById(R.id.btnOne);
        twoButtonsLayout = (LinearLayout) rootView.findViewById(R.id.llBtnTwo);
        leftButton = (TextView) rootView.findViewById(R.id.btnLeft);
        rightButton = (TextView) rootView.findViewById(R.id.btnRight);
        moreButtonsLayout = (LinearLayout) rootView.findViewById(R.id.llBtnMore);
        dividerView = rootView.findViewById(R.id.btn_divider_view);

        customLayout = (FrameLayout) rootView.findViewById(R.id.fl_custom_card_type_layout);

        CardMessageBody body = CardMessageParser.getInstance().parse(context, message);
        if (body == null) {
            return rootView;
        }
        this.config = config;

        bodyView.setVisibility(View.GONE);
        customLayout.setVisibility(View.GONE);
        oneButton.setVisibility(View.GONE);
        twoButtonsLayout.setVisibility(View.GONE);
        moreButtonsLayout.setVisibility(View.GONE);

        String cardType =  body.getCard_type();

        // Solitaire cards replace the rich body with a group-note layout built from the JSON in
        // the plain body, and they also hide the divider.
        if (TextUtils.equals(cardType, "Solitaire")
                || TextUtils.equals(cardType, "Solitaire_sign")) {
            bodyView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            customLayout.removeAllViews();

            View contentLayout = View.inflate(context, R.layout.mx_chat_group_note_message_layout, null);

            TextView titleTV = (TextView) contentLayout.findViewById(R.id.mx_chat_group_note_title);
            LinearLayout formatLayout = (LinearLayout) contentLayout.findViewById(R.id.mx_chat_group_note_format_layout);
            TextView formatTV = (TextView) contentLayout.findViewById(R.id.mx_chat_group_note_format);
            TextView joinTipView = (TextView) contentLayout.findViewById(R.id.mx_chat_group_note_join_tip);

            // The plain body must be a JSON object; soTitle, soFormat, tipShow and replies are
            // read from it.
            JSONObject contentJsonObject = JSON.parseObject(body.getContent().getPlainBody());
            String title = contentJsonObject.getString("soTitle");
            String format = contentJsonObject.getString("soFormat");
            String tipText = contentJsonObject.getString("tipShow");

            // tipShow is split at its last underscore into two format arguments, so "a_b_c" gives
            // prefix "a_b" and tag "c". Without an underscore, the tip view keeps its layout text.
            if (!TextUtils.isEmpty(tipText) && tipText.contains("_")) {
                int index = tipText.lastIndexOf("_");
                String prefix = tipText.substring(0, index);
                String tag = tipText.substring(index + 1);
                joinTipView.setText(context.getString(R.string.mx_chat_group_note_join_group_tip_text, new Object[]{prefix, tag}));
            }

            contentJsonObject.getString("solitaireId");
            JSONArray headArray = contentJsonObject.getJSONArray("replies");

            titleTV.setText(title);
            // An empty format hides its whole row.
            if (TextUtils.isEmpty(format)) {
                formatLayout.setVisibility(View.GONE);
            } else {
                formatLayout.setVisibility(View.VISIBLE);
                formatTV.setText(format);
            }

            MXChatGroupNoteJoinPersonListView personListView = (MXChatGroupNoteJoinPersonListView) contentLayout.findViewById(R.id.mx_chat_group_note_join_list);
            personListView.setJoinPersons(headArray);

            customLayout.addView(contentLayout);
            customLayout.setVisibility(View.VISIBLE);

        } else {
            // Other card types show the rich-text body, with the group-chat flag passed through.
            bodyView.setVisibility(View.VISIBLE);
            bodyView.setRichText(body, config.isMulti());
        }

        // Buttons are bound in both branches, keyed by the message id that click reporting later
        // uses for the cache and the database.
        bindButtons(context, body, message.getMessage_id());
        return rootView;
    }

    /**
     * Issues a GET to the given URL with no extra parameters and forwards success or failure
     * unchanged to callBack.
     */
    public void requestUrl(final Context context, final String url, final MXRequestCallBack callBack) {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        MXAPI.getInstance(context).invokeRequest("GET", url, parameters, null, null, new MXRequestCallBack(context) {
            @Override
            public void onSuccess(String body) {
                callBack.onSuccess(body);
            }

            @Override
            public void onFailure(MXError error) {
                callBack.onFailure(error);
            }
        });
    }


}
