/*
 * Shows a popup of actions for a web page and reports the chosen action either as a Handler
 * message or to WebManager pop listeners. The one-argument constructor wires fixed buttons from
 * the layout, each of which sends its own message code. The two-argument constructor builds a
 * WebViewPopItemPO list, either from the JSON string or from a default set filtered by stored
 * settings, then inflates one row per item and binds row clicks by position. setHandler can be
 * called any time before a click, because clicks read the handler when they happen and skip the
 * message when it is null; every click dismisses the popup.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.webview.WebViewPopItemPO;
import com.welbefen.kit.internal.core.MXFeatureEngine;
import com.welbefen.kit.ui.web.WebManager;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WebTopRightMenu extends PopupWindow {

	private View rootView = null;

	private LinearLayout buttonContainer;

	private LinearLayout shareToConversationButton;

	private LinearLayout shareToCircleButton;

	private LinearLayout collectionButton;

	private LinearLayout copyLinkButton;

	private LinearLayout openBrowserButton;

	private LinearLayout fontSizeButton;

	private Handler handler = null;

	private Context context;

	private WebManager webManager;

	/**
	 * Null when the one-argument constructor is used or the caller passes none. Whether it is
	 * empty at click time decides between Handler messages and pop listeners.
	 */
	private String itemsJson;

	/**
	 * Kept in the same order as buttonContainer's rows, so a row's child index is also its list
	 * index.
	 */
	private List<WebViewPopItemPO> menuItems;

	/**
	 * These are the keys matched in bindItemClicks, and buildDefaultItems uses the same literals
	 * for the default items.
	 */
	public static final String SHARE_PEOPLE_KEY = "sharePeople";
	public static final String SHARE_WORK_KEY = "shareWork";
	public static final String FAV_LINK_KEY = "fav_link";
	public static final String COPY_KEY = "copy";
	public static final String ON_SAFARI_KEY = "onSafari";
	public static final String FONT_STYLE_KEY = "fontStyle";
	public static final String SOCIAL_SHARE_KEY = "socialShare";



	public WebTopRightMenu(Context context) {
		super(context);
		this.context = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.mx_webview_top_right_menu, null);
		webManager = MXUIEngine.getInstance().getWebManager();
		setContentView(rootView);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);
		// On older platform releases, PopupWindow dismisses on an outside touch only when a
		// background drawable is set. An empty BitmapDrawable supplies one and draws nothing.
		setBackgroundDrawable(new BitmapDrawable());

		buttonContainer = (LinearLayout) rootView.findViewById(R.id.btn_container);
		shareToConversationButton = (LinearLayout) rootView.findViewById(R.id.btn_shareto_conversation);
		// Message codes: conversation share 0, circle share 1, collection 6, copy link 2, open
		// browser 3, font size 4. bindItemClicks sends the same codes for the matching keys.
		shareToConversationButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (handler != null) {
					handler.sendEmptyMessage(0);
				}
				WebTopRightMenu.this.dismiss();
			}
		});

		shareToCircleButton = (LinearLayout) rootView.findViewById(R.id.btn_shareto_circle);
		shareToCircleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (handler != null) {
					handler.sendEmptyMessage(1);
				}
				WebTopRightMenu.this.dismiss();
			}
		});

		collectionButton = (LinearLayout) rootView.findViewById(R.id.btn_collection);
		collectionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (handler != null) {
					handler.sendEmptyMessage(6);
				}
				WebTopRightMenu.this.dismiss();
			}
		});

		copyLinkButton = (LinearLayout) rootView.findViewById(R.id.btn_copy_link);
		copyLinkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
				WebTopRightMenu.this.dismiss();
			}
		});

		openBrowserButton = (LinearLayout) rootView.findViewById(R.id.btn_open_browser);
		openBrowserButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (handler != null) {
					handler.sendEmptyMessage(3);
				}
				WebTopRightMenu.this.dismiss();
			}
		});

		fontSizeButton = (LinearLayout) rootView.findViewById(R.id.btn_browser_font_size);
		fontSizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (handler != null) {
					handler.sendEmptyMessage(4);
				}
				WebTopRightMenu.this.dismiss();
			}
		});
	}

	/**
	 * Rows come from menuItems. buildDefaultItems fills it when itemsJson is null, and
	 * parseItemsJson fills it otherwise; an empty string fails to parse and yields no items.
	 */
	public WebTopRightMenu(Context context, String itemsJson) {
		this.context = context;
		this.itemsJson = itemsJson;
		LayoutInflater inflater = LayoutInflater.from(context);
		rootView = inflater.inflate(R.layout.mx_webview_top_right_menu, null);
		webManager = MXUIEngine.getInstance().getWebManager();
		setContentView(rootView);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setTouchable(true);

		buttonContainer = (LinearLayout) rootView.findViewById(R.id.btn_container);
		if (itemsJson == null) {
			buildDefaultItems();
		} else {
			parseItemsJson();
		}
		populateItems();


	}

	private void populateItems() {
		// Clearing the container first keeps child indices aligned with menuItems, which
		// bindItemClicks relies on.
		buttonContainer.removeAllViews();
		int size = menuItems.size();
		View view;
		for (int i = 0; i < size; i++) {
			view = (LinearLayout) View.inflate(context, R.layout.mx_webview_top_right_menu_item, null);
			ImageView icon = (ImageView) view.findViewById(R.id.mx_web_right_popu_item_icon);
			TextView text = (TextView) view.findViewById(R.id.mx_web_right_popu_item_text);
			View mbgMenuSegment = view.findViewById(R.id.mx_bg_menu_segment);
			// Each row's divider is hidden only on the last row, so a menu with one item shows no
			// divider.
			if (i == size - 1) {
				mbgMenuSegment.setVisibility(View.GONE);
			} else {
				mbgMenuSegment.setVisibility(View.VISIBLE);
			}
			text.setText(menuItems.get(i).title);
			// The icon string is a drawable name resolved at runtime, and getIdentifier returns 0
			// when no drawable has that name.
			icon.setImageResource(getIconResId(menuItems.get(i).icon));
			buttonContainer.addView(view);
		}

		bindItemClicks();
	}

	private boolean isSettingTrue(String key) {
		// Only the exact value "true" counts, so a missing key or any other text leaves the item
		// enabled.
		String disableString = PreferenceHelper.getString(context, key);
		if (disableString == null) {
			return false;
		}
		if (disableString.equals("true")) {
			return true;
		}
		return false;
	}

	private void parseItemsJson() {
		if (menuItems == null) {
			menuItems = new ArrayList<>();
		}
		menuItems.clear();

		// Items are added as they parse, so a JSONException part way through keeps the earlier
		// ones. Example: with three entries whose second lacks "title", getString throws on that
		// entry and only the first item is shown.
		try {
			JSONArray jsonArray = new JSONArray(itemsJson);
			for (int i = 0; i < jsonArray.length(); i++) {
				WebViewPopItemPO webViewPopItemPO = new WebViewPopItemPO();
				webViewPopItemPO.key = jsonArray.getJSONObject(i).getString("key");
				webViewPopItemPO.icon = jsonArray.getJSONObject(i).getString("icon");
				webViewPopItemPO.title = jsonArray.getJSONObject(i).getString("title");
				menuItems.add(webViewPopItemPO);
			}
		} catch (JSONException exception) {
			MXLog.e("mx_app_warning", exception);
		}
	}

	private void buildDefaultItems() {
		menuItems = new ArrayList<>();

		// Each default item is added unless its stored disable setting is "true", and the order
		// here is the display order.
		if (!isSettingTrue("mx_web_share_to_chat_disable")) {
			WebViewPopItemPO webViewPopItemPO = new WebViewPopItemPO();
			webViewPopItemPO.key = "sharePeople";
			webViewPopItemPO.icon = "mx_icon_share_to_chat";
			webViewPopItemPO.title = context.getResources().getString(R.string.mx_readerapp_alert_share_to_conversation);
			menuItems.add(webViewPopItemPO);
		}

		if (!isSettingTrue("mx_web_share_to_sns_disable")) {
			WebViewPopItemPO webViewPopItemPO = new WebViewPopItemPO();
			webViewPopItemPO.key = "shareWork";
			webViewPopItemPO.icon = "mx_icon_share_to_sns";
			webViewPopItemPO.title = context.getResources().getString(R.string.mx_readerapp_alert_share_to_timeline);
			// The circle share item also needs the circle feature to be enabled. It is built
			// either way, but it is only added in that case.
			if (MXFeatureEngine.getInstance(context).isCircleEnable())
				menuItems.add(webViewPopItemPO);
		}

		if (!isSettingTrue("mx_web_collection_disable")) {
			WebViewPopItemPO webViewPopItemPO = new WebViewPopItemPO();
			webViewPopItemPO.key = "fav_link";
			webViewPopItemPO.icon = "mx_icon_collection";
			webViewPopItemPO.title = context.getResources().getString(R.string.mx_readerapp_alert_collection);
			menuItems.add(webViewPopItemPO);
		}

		if (!isSettingTrue("mx_web_copy_link_disable")) {
			WebViewPopItemPO webViewPopItemPO = new WebViewPopItemPO();
			webViewPopItemPO.key = "copy";
			webViewPopItemPO.icon = "mx_icon_copy_link";
			webViewPopItemPO.title = context.getResources().getString(R.string.mx_readerapp_alert_copy_link);
			menuItems.add(webViewPopItemPO);
		}

		if (!isSettingTrue("mx_web_open_browser_disable")) {
			WebViewPopItemPO webViewPopItemPO = new WebViewPopItemPO();
			webViewPopItemPO.key = "onSafari";
			webViewPopItemPO.icon = "mx_icon_open_browser";
			webViewPopItemPO.title = context.getResources().getString(R.string.mx_readerapp_alert_open_browser);
			menuItems.add(webViewPopItemPO);
		}

		if (!isSettingTrue("mx_web_font_style_disable")) {
			WebViewPopItemPO webViewPopItemPO = new WebViewPopItemPO();
			webViewPopItemPO.key = "fontStyle";
			webViewPopItemPO.icon = "mx_icon_font_style";
			webViewPopItemPO.title = context.getResources().getString(R.string.mx_readerapp_alert_browser_font_size);
			menuItems.add(webViewPopItemPO);
		}

	}

	private void bindItemClicks() {
		int childCount = buttonContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = buttonContainer.getChildAt(i);
			childView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The clicked row's position picks its item. This depends on populateItems
					// having added the rows in list order to an emptied container.
					int itemIndex = buttonContainer.indexOfChild(view);
					String itemKey = menuItems.get(itemIndex).key;

					// Null or empty itemsJson means default items, which are sent by key as
					// Handler codes; a key with no match sends nothing. Otherwise the key is
					// passed to every non-null registered pop listener.
					if (TextUtils.isEmpty(itemsJson)) {
						if (handler != null) {
							if (TextUtils.equals(itemKey, SHARE_PEOPLE_KEY)) {
								handler.sendEmptyMessage(0);
							} else if (TextUtils.equals(itemKey, SHARE_WORK_KEY)) {
								handler.sendEmptyMessage(1);
							} else if (TextUtils.equals(itemKey, FAV_LINK_KEY)) {
								handler.sendEmptyMessage(6);
							} else if (TextUtils.equals(itemKey, COPY_KEY)) {
								handler.sendEmptyMessage(2);
							} else if (TextUtils.equals(itemKey, ON_SAFARI_KEY)) {
								handler.sendEmptyMessage(3);
							} else if (TextUtils.equals(itemKey, FONT_STYLE_KEY)) {
								handler.sendEmptyMessage(4);
							}
						}
					} else {
						// The listener list is fetched from the engine singleton at click time, so
						// listeners registered after the menu was built still get the click.
						List<WebManager.WebViewPopListener> popListenerList = MXUIEngine.getInstance().getWebManager().getPopListenerList();

						if (popListenerList != null && !popListenerList.isEmpty()) {
							for (WebManager.WebViewPopListener webViewPopListener : popListenerList) {
								if (webViewPopListener != null)
									webViewPopListener.onPopItemClickListener(itemKey);
							}

						}

					}


					// The popup is dismissed after dispatch on every path, even when no handler or
					// listener received anything.
					WebTopRightMenu.this.dismiss();
				}
			});
		}
	}



	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public View getContentView() {
		return rootView;
	}

	public int getIconResId(String drawableFileName) {
		return context.getResources().getIdentifier(
				drawableFileName, "drawable", context.getPackageName());
	}

	/**
	 * Returns the list itself, which click dispatch also reads by index, so changing it changes
	 * which key a row sends.
	 */
	public List<WebViewPopItemPO> getMenuItems() {
		return menuItems;
	}



	/**
	 * The container background gets the parsed color, and each row's divider gets the color that
	 * ColorUtils.applyAlpha derives from the same scheme with 0.4. Call this after the rows exist,
	 * since only current children are tinted. Every child must be a LinearLayout that holds a
	 * mx_bg_menu_segment view. Parsing failures propagate to the caller.
	 */
	public void applyTheme(String colorScheme) throws java.lang.Exception{
		int color = ColorUtils.parseColor(colorScheme);
		if (buttonContainer != null) {
			buttonContainer.setBackgroundColor(color);
		}
		color = ColorUtils.applyAlpha(colorScheme, 0.4,true);

		int childCount = buttonContainer.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout childView = (LinearLayout) buttonContainer.getChildAt(i);
			View divider = childView.findViewById(R.id.mx_bg_menu_segment);
			divider.setBackground(new ColorDrawable(color));
		}
	}
}
