/*
 * Binds a chat message that carries a single article to a card showing a title, the send time, an
 * optional cover image with a secret mask, a linkified description and an action label.
 * createCurrentView inflates the card and caches its child views in fields. init relies on those
 * fields and fills them from the first article of the message at the given position; any later
 * articles are not shown. A tap marks every article in the message's JSON as read, writes the
 * message back to the message cache and opens the article, and a long press goes to
 * handleLongClickEvent. Both branches of init end by drawing the description header.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.Constant;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageArticle;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDeviceType;
import com.welbefen.kit.internal.common.bean.im.LinkOpenDevicesParams;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.ui.chat.vh.ArticleSingleViewHolder;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * 单篇新闻
 */
public final class ArticleSingleHolder extends ArticleSingleViewHolder{

	/**
	 * These views are set by createCurrentView and read by init without null checks, so
	 * createCurrentView must run on this instance before init.
	 */
	private View itemView = null;
	private TextView titleView = null;
	private TextView timeView = null;
	private ImageView coverView = null;
	private ImageView maskView = null;
	private TextView digestView = null;
	private TextView actionLabelView = null;
	private View divideView = null;
	private RelativeLayout actionLabelLayout = null;
	private LinearLayout descriptHeader = null;

	@Override
	public View createCurrentView(Context context) {
		// With a null parent, the layout_ attributes on the root of the XML are not applied during
		// inflation.
		itemView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz, null);
		descriptHeader = (LinearLayout) itemView.findViewById(R.id.mx_message_descript_header);
		titleView = (TextView) itemView.findViewById(R.id.single_title);
		timeView = (TextView) itemView.findViewById(R.id.single_time);
		coverView = (ImageView) itemView.findViewById(R.id.single_cover);
		maskView = (ImageView) itemView.findViewById(R.id.single_mask);
		digestView = (TextView) itemView.findViewById(R.id.single_digest);
		actionLabelView = (TextView) itemView.findViewById(R.id.action_label);
		divideView = itemView.findViewById(R.id.single_divide_view);
		actionLabelLayout = (RelativeLayout) itemView.findViewById(R.id.action_label_layout);
		return itemView;
	}

	@Override
	public void init(Context context, int position, List<ConversationMessage> messages) {
		ImageLoader.getInstance();
		// The message must hold at least one article, because get(0) throws on an empty list.
		final ConversationMessage message = messages.get(position);
		final ConversationMessageArticle article = message.getArticleList().get(0);
		LinkOpenDevicesParams linkOpenDevicesParams = article.getOpenDevicesParams();
		// Open-device params that have no mobile entry mark content this client cannot open. The
		// card then shows only a placeholder title and returns early, with the tap listener
		// cleared and the long press kept.
		if (linkOpenDevicesParams != null && linkOpenDevicesParams.getMobile() == null) {
			// 不支持的版本
			actionLabelView.setVisibility(View.GONE);
			divideView.setVisibility(View.GONE);
			actionLabelLayout.setVisibility(View.GONE);
			titleView.setText(context.getString(R.string.mx_link_open_devices_unspupport));
			titleView.setVisibility(View.VISIBLE);
			timeView.setVisibility(View.GONE);
			coverView.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
			digestView.setVisibility(View.GONE);

			itemView.findViewById(R.id.single_content).setOnClickListener(null);
			itemView.findViewById(R.id.single_content).setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return handleLongClickEvent(v, position, message);
				}
			});
			displayMessageDescriptHeader(descriptHeader, position, messages);
			return;
		}

		// The action row (label, divider and layout) is hidden when the label is null or empty, or
		// when params exist but the mobile entry has neither url nor app_url. Without params, any
		// non-empty label is shown.
		if (article.getAction_label() == null || "".equals(article.getAction_label())) {
			actionLabelView.setVisibility(View.GONE);
			divideView.setVisibility(View.GONE);
			actionLabelLayout.setVisibility(View.GONE);
		} else {
			// 设置跳转链接，不可跳转的时候隐藏action_label
			if (linkOpenDevicesParams != null) {
				LinkOpenDeviceType mobile = linkOpenDevicesParams.getMobile();
				// mobile is non-null here, because the earlier branch returned whenever params
				// existed without a mobile entry.
				if (TextUtils.isEmpty(mobile.getUrl()) && TextUtils.isEmpty(mobile.getApp_url())) {
					actionLabelView.setVisibility(View.GONE);
					divideView.setVisibility(View.GONE);
					actionLabelLayout.setVisibility(View.GONE);
				} else {
					actionLabelView.setText(article.getAction_label());
					actionLabelView.setVisibility(View.VISIBLE);
					divideView.setVisibility(View.VISIBLE);
					actionLabelLayout.setVisibility(View.VISIBLE);
				}
			} else {
				actionLabelView.setText(article.getAction_label());
				actionLabelView.setVisibility(View.VISIBLE);
				divideView.setVisibility(View.VISIBLE);
				actionLabelLayout.setVisibility(View.VISIBLE);
			}

		}

		titleView.setText(article.getTitle());
		titleView.setVisibility(View.VISIBLE);
		// created_at is parsed as epoch milliseconds, so a non-numeric value throws
		// NumberFormatException out of init.
		timeView.setText((new DateTime(Long.parseLong(message.getCreated_at()))).toString(context.getString(R.string.mx_date_format_m_d_h_m)));
		timeView.setVisibility(View.VISIBLE);
		// Only URLs that begin with http or / get a cover. For example, "/pic/a.jpg" becomes the
		// configured server host followed by "/pic/a.jpg". Any other value hides both the cover
		// and the mask.
		if(article.getPic_url()!=null && !"".equals(article.getPic_url())&&(article.getPic_url().startsWith("http")||article.getPic_url().startsWith("/"))){
			String imgPath=article.getPic_url();
			if(article.getPic_url().startsWith("/")){
				imgPath=MXKit.getInstance().getKitConfiguration().getServerHost()+article.getPic_url();
			}
			final String resolvedUrl =imgPath;
			Glide.with(context).asDrawable().apply(Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP).load(imgPath).skipMemoryCache(false).dontAnimate().listener(new LoggerRequestListener<Drawable>("ArticleSingleCover"){
				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

					// 按图片宽度调整封面尺寸
					int imgWidth = resource.getIntrinsicWidth();
					// On tablets, adjustCoverSize clamps the width and also resizes the mask. On
					// phones, the drawable's width is used as is and only the cover is resized, at
					// a 750:350 ratio; for example, a width of 300 px gives a height of 140 px.
					if (WindowUtils.isPad(context)) {
						adjustCoverSize(context, imgWidth);
					} else {
						int imgHeight = imgWidth * 350 / 750;
						android.view.ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
						layoutParams.width = imgWidth;
						layoutParams.height = imgHeight;
						coverView.setLayoutParams(layoutParams);
					}
					coverView.setImageDrawable(resource);
					// Queues a second load of the same URL into coverView on a Handler for the
					// current thread's looper, which runs after this callback returns.
					new Handler().post(() -> {
						loadCoverImage(context, resolvedUrl);
					});
					return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
				}

				private void loadCoverImage(Context context, String resolvedUrl) {
					Glide.with(context).load(resolvedUrl).skipMemoryCache(false).into(coverView);
				}
			}).into(coverView);
			coverView.setVisibility(View.VISIBLE);
			// The mask is shown only for secret articles, and only when a cover is shown.
			if (article.isSecret()) {
				maskView.setVisibility(View.VISIBLE);
			} else {
				maskView.setVisibility(View.GONE);
			}
		} else {
			coverView.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
		}
		if(article.getDescription()!=null && !"".equals(article.getDescription())) {
			// An empty or null description clears the text and hides the view, so a card bound
			// again does not keep earlier text.
			RichTextBuilder richTextBuilder = new RichTextBuilder(context);
			richTextBuilder.setLinkify(true);
			Spannable spannable = richTextBuilder.build(article.getDescription());
			digestView.setText(spannable);
			digestView.setVisibility(View.VISIBLE);
		} else {
			digestView.setText("");
			digestView.setVisibility(View.GONE);
		}
		itemView.findViewById(R.id.single_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The read mark comes before opening. markReaded catches its own exceptions, so
				// handleDetailEvent still runs if the write-back fails.
				markReaded(context,message);
				handleDetailEvent(article);
			}
		});
		itemView.findViewById(R.id.single_content).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent(v,position,message);
			}
		});

		// Read colours apply only when read status is enabled for the article and it is read.
		// Otherwise the normal colours are set again, which undoes an earlier read binding.
		if (article.isEnable_readed_status() && article.isReaded()) {
			titleView.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
			timeView.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
			digestView.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
		} else {
			titleView.setTextColor(context.getResources().getColor(R.color.mx_black));
			timeView.setTextColor(context.getResources().getColor(R.color.mx_conversation_single_article_time));
			digestView.setTextColor(context.getResources().getColor(R.color.mx_darkgrey));
		}
		displayMessageDescriptHeader(descriptHeader, position, messages);
	}

	/**
	 * Caps the cover at the screen width minus 80 dp and at the mx_article_single_cover_max_width
	 * dimension; a non-positive image width takes the cap. Example: at density 2 and 1200 px wide,
	 * the cap is 1200 - 160 = 1040. A 600 px image stays 600 x 280, and a 2000 px image becomes
	 * 1040 x 485 if the dimension allows it.
	 */
	private void adjustCoverSize(Context context, int imageWidth) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int padding = (int) (80 * metrics.density);
		// Math.max keeps the cap from going negative on screens narrower than the padding.
		int maxWidth = Math.max(0, metrics.widthPixels - padding);
		int maxFixedWidth = context.getResources().getDimensionPixelSize(R.dimen.mx_article_single_cover_max_width);
		maxWidth = Math.min(maxWidth, maxFixedWidth);
		int w = imageWidth > 0 ? imageWidth : maxWidth;
		w = Math.min(w, maxWidth);
		int h = w * 350 / 750;
		android.view.ViewGroup.LayoutParams layoutParams = coverView.getLayoutParams();
		layoutParams.width = w;
		layoutParams.height = h;
		coverView.setLayoutParams(layoutParams);
		ViewGroup.LayoutParams maskLayoutParams = maskView.getLayoutParams();
		maskLayoutParams.width = w;
		maskLayoutParams.height = h;
		maskView.setLayoutParams(maskLayoutParams);
	}

	/**
	 * Sets readed to true on every object in the message's article JSON, stores the new JSON on
	 * the message, and passes the message as a one-item list to MessageCache for its conversation.
	 * Any exception, including one from malformed JSON, is logged and not rethrown.
	 */
	private void markReaded(Context context, ConversationMessage message) {
		try {
			JSONArray articles = JSON.parseArray(message.getArticles_json());
			for (int i = 0; i < articles.size(); i++) {
				JSONObject jsonObject = articles.getJSONObject(i);
				jsonObject.put("readed", true);
			}
			message.setArticles_json(articles.toJSONString());
			// 回写已读状态
			List<ConversationMessage> readedmessages = new ArrayList<ConversationMessage>();
			readedmessages.add(message);
			MessageCache.getInstance().updateMessages(context, message.getConversation_id(), readedmessages);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
	}

}
