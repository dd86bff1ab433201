/*
 * Shows a third-party message row as a web page plus rich text. initView inflates the row layout,
 * keeps its web view and text view, and adds the row to the given layout; bindData needs these
 * fields set first. bindData loads the message URL in the web view only for the last message and
 * hides the view for every other row. It adds the user's bearer token and network id as headers
 * only when an account and token exist and the URL is under the configured server host.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.UserToken;
import com.welbefen.kit.internal.common.bean.circle.MessagePO;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.plugin.web.common.MXCommon;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartyMessageHolder extends BaseMessageHolder {
	public Context context;
	public View itemView;
	WebView webView;
	TextView contentText;
	public MessageActionListener messageActionListener;

	public ThirdPartyMessageHolder(Context context,
			MessageActionListener messageActionListener) {
		this.context = context;
		this.messageActionListener = messageActionListener;
	}

	@Override
	public void initView(View contentView, RelativeLayout mainLayout) {
		// Inflating with a null root means the layout's own root layout parameters are dropped.
		// The view is then attached to mainLayout below.
		itemView = LayoutInflater.from(context).inflate(
				R.layout.mx_message_type_thirdpart_item, null);
		webView = (WebView) itemView.findViewById(R.id.mx_webview);
		// With LOAD_NO_CACHE the page is fetched from the network on every load, never from the
		// cache.
		webView.getSettings().setCacheMode(
				WebSettings.LOAD_NO_CACHE);
		contentText = (TextView) itemView
				.findViewById(R.id.content);
		mainLayout.addView(itemView);
	}

	@Override
	public void bindData(MessagePO messagePO, boolean isLast) {
		if (isLast) {
			webView.setVisibility(View.VISIBLE);
			// The client loads every link inside this same web view and returns true, so
			// navigation never leaves the row.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			UserAccount account = MXCacheManager.getInstance().getCurrentUser();
			UserToken token = MXPreferenceEngine.getInstance(context)
					.getUserToken();
			Map<String, String> extraHeaders = new HashMap<String, String>();
			// Credentials go only to URLs under the kit's server host. For other hosts the header
			// map stays empty.
			if (account != null && token != null && MXCommon.isUnderServerHost(messagePO.getMessageItemPO().getWebVO().getM_url(),
					MXKit.getInstance().getKitConfiguration().getServerHost())) {
				// A null or empty access token skips only the authorization header. The network id
				// and content type headers are still added.
				if (token.getAccess_token() != null
						&& !"".equals(token.getAccess_token())) {
					extraHeaders.put("AUTHORIZATION",
							"Bearer " + token.getAccess_token());
				}
				extraHeaders.put("NETWORK_ID", String
						.valueOf(account.getCurrentIdentity().getNetwork_id()));
				extraHeaders.put("Content-Type",
						"application/x-www-form-urlencoded");
			}
			// The suffix "?auth_token=" is appended to the URL as given, with no value.
			webView.loadUrl(
					messagePO.getMessageItemPO().getWebVO().getM_url() + "?auth_token=", extraHeaders);
		} else {
			// Rows other than the last hide the web view and load nothing.
			webView.setVisibility(View.GONE);
		}
		// When the rich body is null, the text view keeps whatever text it already had.
		if (messagePO.getMessageItemPO().getBody().getRich() != null) {
			contentText.setText(messagePO.getMessageItemPO().getBody().getRich());
		}
	}
}
