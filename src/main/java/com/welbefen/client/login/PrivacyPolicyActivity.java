/*
 * Shows one web page inside this app with a caller-chosen title bar text. launch packs the title
 * and URL into the intent, and onCreate reads them back, sets the title, wires the back button and
 * loads the page. Both the title-bar back button and the hardware back key leave through
 * finishWithTransition.
 */
package com.welbefen.client.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.welbefen.client.R;
import com.welbefen.client.RootActivity;

public class PrivacyPolicyActivity extends RootActivity {

    private String webUrl;
    private String pageTitle;

    private void loadPolicyPage() {
        // With a null or empty URL nothing is loaded and the WebView stays blank.
        if (TextUtils.isEmpty(webUrl))
            return;
        WebView webView = findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // Together with the wide viewport setting below, pages that declare a wider layout are
        // zoomed out to fit the screen width.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        webView.loadUrl(webUrl);
    }

    public static void launch(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);

        // These extra keys must match the ones read back in onCreate.
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        Intent intent = getIntent();
        if (intent != null) {
            webUrl = intent.getStringExtra("url");
            pageTitle = intent.getStringExtra("title");
        }
        TextView titleName = (TextView) findViewById(R.id.title_name);
        // An empty or missing title leaves whatever text the layout gives the title view.
        if (!TextUtils.isEmpty(pageTitle)) {
            titleName.setText(pageTitle);
        }
        findViewById(R.id.title_left_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finishWithTransition();
                    }
                });
        loadPolicyPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed here; every other key returns false, so it is reported as
        // not handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithTransition();
            return true;
        }
        return false;
    }

}
