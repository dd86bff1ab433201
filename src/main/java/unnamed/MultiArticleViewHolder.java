/*
 * Renders a multi-article chat message as a header article, a run of middle rows and a bottom row.
 * Before that it drops articles whose open-device parameters exist but have no mobile entry.
 * createCurrentView must run first, because it inflates the layout and caches the child views that
 * init fills. init splits the remaining articles by position, loads the header cover through Glide
 * and the other covers through ImageLoader, and sets click handlers that mark the tapped article
 * as read. Read state is saved by patching the message's articles_json at the article's original
 * index and passing the message to MessageCache.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;
import com.welbefen.kit.ui.chat.vh.ArticleMultiViewHolder;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public final class MultiArticleViewHolder extends ArticleMultiViewHolder {
	private View rootView = null;
	private LinearLayout descriptHeader = null;
	private LinearLayout header = null;
	private RelativeLayout headerCoverContainer = null;
	private ImageView headerCover = null;
	private ImageView headerMask = null;
	private TextView headerTitleInImage = null;

	/**
	 * Shown instead of the cover container when the header article has no usable image URL.
	 */
	private RelativeLayout noCoverContainer = null;
	private TextView headerTitleNoCover = null;

	/**
	 * Holds one inflated row for each article between the first and the last, and is emptied at
	 * the start of each row build in init.
	 */
	private LinearLayout middleContainer = null;
	private LinearLayout bottomContainer = null;

	private TextView bottomTitle = null;
	private ImageView bottomCover = null;
	private ImageView bottomMask = null;

	private RelativeLayout bottomCoverArea;
	private LinearLayout articleLayout;
	private FrameLayout unsupportLayout;
	private TextView unsupportText;
	private View divider;

	@Override
	public View createCurrentView(Context context) {
		// Inflated with no parent, so layout attributes on the root element are not applied until
		// the view is attached.
		rootView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz_multi, null);
		descriptHeader = (LinearLayout) rootView.findViewById(R.id.mx_message_descript_header);
		header = (LinearLayout) rootView.findViewById(R.id.header);

		headerCoverContainer = (RelativeLayout) rootView.findViewById(R.id.header_cover_container);
		headerCover = (ImageView) rootView.findViewById(R.id.header_cover);
		headerMask = (ImageView) rootView.findViewById(R.id.header_mask);
		headerTitleInImage = (TextView) rootView.findViewById(R.id.header_title_textview_in_image);

		noCoverContainer = (RelativeLayout) rootView.findViewById(R.id.header_nocover_container);
		headerTitleNoCover = (TextView) rootView.findViewById(R.id.header_title_without_conver);

		middleContainer = (LinearLayout) rootView.findViewById(R.id.middle_container);
		bottomContainer = (LinearLayout) rootView.findViewById(R.id.bottom);
		bottomTitle = (TextView) rootView.findViewById(R.id.bottom_title);
		bottomCover = (ImageView) rootView.findViewById(R.id.bottom_cover);
		bottomMask = (ImageView) rootView.findViewById(R.id.bottom_mask);
		bottomCoverArea = (RelativeLayout) rootView.findViewById(R.id.bottom_cover_area);
		articleLayout = (LinearLayout) rootView.findViewById(R.id.multi_article_layout);
		// The divider is the only cached view that init checks for null before use.
		divider = rootView.findViewById(R.id.multi_divide_middle_bottom);
		unsupportLayout = (FrameLayout) rootView.findViewById(R.id.multi_article_unsupport_layout);
		unsupportText = (TextView) rootView.findViewById(R.id.multi_article_unsupport_text_view);

		return rootView;
	}

	@Override
	public void init(Context context, final int position, final List<ConversationMessage> messageList) {

		ImageLoader imageLoader = ImageLoader.getInstance();
		final ConversationMessage message = messageList.get(position);
		List<ConversationMessageArticle> articleList = new ArrayList<>(message.getArticleList());

		List<ConversationMessageArticle> unsupports = new ArrayList<>();
		for (int i = 0; i < articleList.size(); i++) {
			ConversationMessageArticle conversationMessageArticle = articleList.get(i);
			// Null articles and articles without open-device parameters are kept. Only those that
			// have parameters but no mobile entry count as unsupported.
			if (conversationMessageArticle != null && conversationMessageArticle.getOpenDevicesParams() != null) {
				if (conversationMessageArticle.getOpenDevicesParams().getMobile() != null) {
					//Article supports mobile devices
				} else {
					unsupports.add(conversationMessageArticle);
				}
			}
		}
		// This removes entries from a copy of the list that getArticleList returned, before any
		// index below is taken.
		articleList.removeAll(unsupports);
		// Position in articles_json of each article left in articleList.
		final List<Integer> jsonIndexes = new ArrayList<>();
		// Walks the unfiltered list, so jsonIndexes.get(k) is the original index of
		// articleList.get(k). For example, with three articles where the second is unsupported,
		// jsonIndexes is [0, 2].
		for (int i = 0; i < message.getArticleList().size(); i++) {
			if (!unsupports.contains(message.getArticleList().get(i))) {
				jsonIndexes.add(i);
			}
		}

		// When every article was dropped, init shows the notice and returns, so no index below is
		// ever taken from an empty list.
		if (articleList.isEmpty()) {//article is empty, show empty layout
			articleLayout.setVisibility(View.GONE);
			unsupportLayout.setVisibility(View.VISIBLE);
			unsupportText.setText(R.string.mx_link_open_devices_unspupport);
			return;
		}
		// Both layouts are set on each call, so a notice left visible by an earlier init on these
		// views is hidden again.
		articleLayout.setVisibility(View.VISIBLE);
		unsupportLayout.setVisibility(View.GONE);

		final ConversationMessageArticle firstArticle = articleList.get(0);

		// A cover is used only for a non-empty URL that starts with http or /. A path starting
		// with / is appended to the configured server host.
		if (firstArticle.getPic_url() != null && !"".equals(firstArticle.getPic_url())
				&& (firstArticle.getPic_url().startsWith("http") || firstArticle.getPic_url().startsWith("/"))) {
			headerCoverContainer.setVisibility(View.VISIBLE);
			noCoverContainer.setVisibility(View.GONE);

			final String finalUrl;
			if (firstArticle.getPic_url().startsWith("/")) {
				finalUrl = MXKit.getInstance().getKitConfiguration().getServerHost() + firstArticle.getPic_url();
			} else {
				finalUrl = firstArticle.getPic_url();
			}

			Glide.with(context).asDrawable().apply(Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP).load(finalUrl).skipMemoryCache(false).dontAnimate()
					.listener(new LoggerRequestListener<Drawable>("ArticleMultiCover") {
						private void loadIntoCover(Context context, String finalUrl) {
							Glide.with(context).load(finalUrl).skipMemoryCache(false).into(headerCover);
						}

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
							// The drawable's intrinsic width drives the layout size, so the cover
							// shows at the image's own pixel width unless the pad path caps it.
							final int picHeadCoverWidth = resource.getIntrinsicWidth();

							//Pad适配
							if (WindowUtils.isPad(context)) {
								// On a pad the width is capped to the screen and to a resource
								// maximum, and the mask is sized along with the cover.
								applyCoverSize(context, picHeadCoverWidth);
							} else {
								// Keeps a 750:350 aspect ratio. For example, a 750-pixel-wide
								// image gets a height of 350, and a 600-pixel one gets 280 after
								// integer division.
								int calculatedHeight = picHeadCoverWidth * 350 / 750;

								ViewGroup.LayoutParams layoutParams = headerCover.getLayoutParams();
								layoutParams.width = picHeadCoverWidth;
								layoutParams.height = calculatedHeight;

								headerCover.setLayoutParams(layoutParams);

								ViewGroup.LayoutParams containerLayoutParams = headerCoverContainer.getLayoutParams();
								containerLayoutParams.width = picHeadCoverWidth;
								containerLayoutParams.height = calculatedHeight;

								headerCoverContainer.setLayoutParams(containerLayoutParams);
							}
							headerCover.setImageDrawable(resource);

							Handler handler = new Handler();
							// The no-argument Handler posts to the current thread's looper, so a
							// second plain Glide load of the same URL into headerCover runs after
							// this callback returns.
							handler.post(() -> loadIntoCover(context, finalUrl));

							// The parent listener's return value decides whether Glide also hands
							// the drawable to the target.
							return super.onResourceReady(resource, model, target, dataSource, isFirstResource);
						}
					}).into(headerCover);
			// Secret articles show a mask over the cover.
			if (firstArticle.isSecret()) {
				headerMask.setVisibility(View.VISIBLE);
			} else {
				headerMask.setVisibility(View.GONE);
			}
			headerTitleInImage.setText(firstArticle.getTitle());
		} else {
			headerCoverContainer.setVisibility(View.GONE);
			noCoverContainer.setVisibility(View.VISIBLE);
			headerTitleNoCover.setText(firstArticle.getTitle());
		}

		// Both header titles get the read colour, although only the one in the visible container
		// is seen.
		if (firstArticle.isEnable_readed_status() && firstArticle.isReaded()) {
			headerTitleNoCover.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
			headerTitleInImage.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
		} else {
			headerTitleNoCover.setTextColor(context.getResources().getColor(R.color.mx_black));
			headerTitleInImage.setTextColor(context.getResources().getColor(R.color.mx_white));
		}

		header.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// jsonIndexes gives the header article's entry in articles_json.
				saveArticleReaded(context, message, jsonIndexes.get(0));
				handleDetailEvent(firstArticle);
			}
		});
		header.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent(v, position, message);
			}
		});
		// Removes the rows from the previous bind. Without this, middle rows would pile up each
		// time the holder is bound again.
		middleContainer.removeAllViews();

		// Counts the articles other than the first and last. Four articles give two middle rows,
		// while one or two give none and hide the divider. With a single article, the header and
		// the bottom row both show articleList.get(0).
		int slotMiddleSize = Math.max(0, articleList.size() - 2);
		if (divider != null) {
			if (slotMiddleSize <= 0) {
				divider.setVisibility(View.GONE);
			} else {
				divider.setVisibility(View.VISIBLE);
			}
		}

		//Add middle container
		for (int i = 1; i < articleList.size() - 1; i++) {

			final ConversationMessageArticle article = articleList.get(i);
			LinearLayout itemView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_item_biz_slot_middle, null);
			// The tag stores the row's index in articleList, and the click handler maps it through
			// jsonIndexes to the article's index in articles_json.
			itemView.setTag(i);

			RelativeLayout coverArea = (RelativeLayout) itemView.findViewById(R.id.middle_cover_area);
			TextView title = (TextView) itemView.findViewById(R.id.middle_title);
			ImageView cover = (ImageView) itemView.findViewById(R.id.middle_cover);
			ImageView mask = (ImageView) itemView.findViewById(R.id.middle_mask);

			title.setText(article.getTitle());

			if (article.getPic_url() != null && !"".equals(article.getPic_url())
					&& (article.getPic_url().startsWith("http") || article.getPic_url().startsWith("/"))) {
				coverArea.setVisibility(View.VISIBLE);
				if (article.getPic_url().startsWith("/")) {
					// Middle covers go through ImageLoader rather than Glide, with a relative path
					// prefixed by the server host as for the header.
					imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + article.getPic_url(),
							cover, Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP_2);
				} else {
					imageLoader.displayImage(article.getPic_url(), cover, Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP_2);
				}
				if (article.isSecret()) {
					mask.setVisibility(View.VISIBLE);
				} else {
					mask.setVisibility(View.GONE);
				}
			} else {
				coverArea.setVisibility(View.GONE);
			}

			itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					saveArticleReaded(context, message, jsonIndexes.get(index));

					handleDetailEvent(article);
				}
			});
			itemView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return handleLongClickEvent(v, position, message);
				}
			});
			middleContainer.addView(itemView);

			// Dividers go between middle rows only, never after the last one. With five articles,
			// i runs from 1 to 3 and dividers follow rows 1 and 2.
			if (i < articleList.size() - 2) {
				View view = createDivider(context);
				middleContainer.addView(view);
			}

			if (article.isEnable_readed_status() && article.isReaded()) {
				title.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
			} else {
				title.setTextColor(context.getResources().getColor(R.color.mx_black));
			}
		}

		// Add bottom Container
		final ConversationMessageArticle article = articleList.get(articleList.size() - 1);
		// The bottom row always shows the last remaining article. It reuses the cover, mask and
		// read-colour rules of the middle rows.
		bottomTitle.setText(article.getTitle());

		if (article.getPic_url() != null && !"".equals(article.getPic_url())
				&& (article.getPic_url().startsWith("http") || article.getPic_url().startsWith("/"))) {
			bottomCoverArea.setVisibility(View.VISIBLE);

			if (article.getPic_url().startsWith("/")) {
				imageLoader.displayImage(MXKit.getInstance().getKitConfiguration().getServerHost() + article.getPic_url(), bottomCover,
						Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP_2);
			} else {
				imageLoader.displayImage(article.getPic_url(), bottomCover, Constant.IMAGE_OPTIONS_MEMORY_CACHE_SKIP_2);
			}

			if (article.isSecret()) {
				bottomMask.setVisibility(View.VISIBLE);
			} else {
				bottomMask.setVisibility(View.GONE);
			}

		} else {
			bottomCoverArea.setVisibility(View.GONE);
		}
		bottomContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The last entry of jsonIndexes is the original index of the bottom article.
				saveArticleReaded(context, message, jsonIndexes.get(articleList.size() - 1));
				handleDetailEvent(article);
			}
		});
		bottomContainer.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return handleLongClickEvent(v, position, message);
			}
		});

		// Check read status
		if (article.isEnable_readed_status() && article.isReaded()) {
			bottomTitle.setTextColor(context.getResources().getColor(R.color.mx_conversation_article_message_readed_text_color));
		} else {
			bottomTitle.setTextColor(context.getResources().getColor(R.color.mx_black));
		}
		// Runs after the article views are filled, so even a message with one article ends with
		// its descriptive header set up.
		displayMessageDescriptHeader(descriptHeader, position, messageList);
	}

	/**
	 * Creates a new full-width view on each call, because one view can be added to only one
	 * parent. Its height and colour come from resources.
	 */
	private View createDivider(Context context) {
		View divide = new View(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelSize(
						R.dimen.mx_common_divider_height));
		divide.setLayoutParams(params);
		divide.setBackgroundColor(context.getResources().getColor(
				R.color.mx_divider_setting));
		return divide;
	}

	/**
	 * The width is the image's own width, capped by the screen width minus 80dp and by the
	 * maximum-cover dimension, and a preferred width of zero or less uses the cap. For example, on
	 * a 1600-pixel screen at density 2 the margin is 160 px, leaving 1440. If the dimension is
	 * 1000 px and the image is 1200 wide, the width is 1000 and the height 466.
	 */
	private void applyCoverSize(Context c, int preferredWidth) {
		DisplayMetrics screenDisplayMetrics = c.getResources().getDisplayMetrics();

		final int spaceDp = 80; //dp
		float spacePx = screenDisplayMetrics.density * spaceDp;

		// The floor of zero keeps the width from going negative on screens narrower than the
		// margin.
		final int availableWidth = Math.max(0, screenDisplayMetrics.widthPixels - (int) spacePx);
		final int maxDeviceWidth = c.getResources().getDimensionPixelSize(R.dimen.mx_article_single_cover_max_width);
		final int availableAndSafeWidth = Math.min(availableWidth, maxDeviceWidth);

		final int widthSet = Math.min(preferredWidth <= 0 ? availableAndSafeWidth : preferredWidth, availableAndSafeWidth);
		final int heightSet = widthSet * 350 / 750;

		ViewGroup.LayoutParams layoutParams = headerCover.getLayoutParams();
		layoutParams.width = widthSet;
		layoutParams.height = heightSet;
		headerCover.setLayoutParams(layoutParams);

		ViewGroup.LayoutParams maskParams = headerMask.getLayoutParams();
		maskParams.width = widthSet;
		maskParams.height = heightSet;
		headerMask.setLayoutParams(maskParams);

		ViewGroup.LayoutParams coverContainerParams = headerCoverContainer.getLayoutParams();
		coverContainerParams.width = widthSet;
		coverContainerParams.height = heightSet;
		headerCoverContainer.setLayoutParams(coverContainerParams);
	}

	/**
	 * Marks one entry of articles_json as readed and stores the rewritten JSON on the message
	 * before the cache update. Any exception is logged and swallowed, for example from a null or
	 * malformed JSON string or an index past the array's end. If the cache update is what fails,
	 * the in-memory message stays marked.
	 */
	private void saveArticleReaded(Context context, ConversationMessage message, int articleIndex) {
		try {
			JSONArray array = JSON.parseArray(message.getArticles_json());
			JSONObject obj = array.getJSONObject(articleIndex);
			obj.put("readed", true);

			String content = array.toJSONString();
			message.setArticles_json(content);

			List<ConversationMessage> temp = new ArrayList<>();
			temp.add(message);

			MessageCache.getInstance().updateMessages(context, message.getConversation_id(), temp);
		} catch (Exception exception) {
			MXLog.e("mx_app_warning", exception);
		}
	}
}
