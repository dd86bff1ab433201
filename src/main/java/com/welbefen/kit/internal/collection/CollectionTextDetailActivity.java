/*
 * Shows one collected text message in a scrolling text view, reusing the forward-detail screen and
 * hiding its message list. Callers open it with start, which passes a Bundle under the
 * "KEY_BUNDLE" extra. onCreate reads the inherited params and topView only after super.onCreate
 * has run.
 */
package com.welbefen.kit.internal.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.im.MessageForwardDetailActivity;
import com.welbefen.kit.internal.im.bean.MessageForwardDetailParams;

import unnamed.EmojiUtils;
import unnamed.StringUtils2;

public class CollectionTextDetailActivity extends MessageForwardDetailActivity {

    private TextView contentView;

    /**
     * The bundle is not unpacked here; it travels unchanged under the "KEY_BUNDLE" extra key.
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, CollectionTextDetailActivity.class);
        intent.putExtra("KEY_BUNDLE", bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited layout holds both a list and a scroll container, and plain text uses only
        // the scroll container.
        findViewById(R.id.recyclerView).setVisibility(View.GONE);
        findViewById(R.id.scrollContent).setVisibility(View.VISIBLE);
        // The more button shows only when the inherited topView flag is false.
        findViewById(R.id.btn_more).setVisibility(topView?View.GONE:View.VISIBLE);
        contentView = findViewById(R.id.tvContent);
        MessageForwardDetailParams params = this.params;
        if (params != null) {
            ConversationMessage message = params.message;
            if (message != null) {
                String content = StringUtils2.newlineToBr(message.getBody_text());
                // A null or empty body leaves the view unset; otherwise the HTML is parsed and
                // emoji are drawn at the view's current text size so they match the font.
                if (!TextUtils.isEmpty(content)) {
                    contentView.setText(EmojiUtils.applyEmoji(this,
                            Html.fromHtml(content),
                            contentView.getTextSize()));
                }
            }
        }
        TextView title = findViewById(R.id.title_name);
        title.setText(getString(R.string.mx_collection_detail_title));
    }
}
