/*
 * Shows a day's step-count leaderboard as a pull-to-zoom screen. The launch parameter is parsed
 * into a list type ("like" or "ranking") and a date. loadData sends that date, plus today's
 * locally stored steps when the date is today, to the ranking request. One response fills a row
 * for the current user, rows for users who liked them, and ranked rows, then a champion header
 * over a blurred image. Scrolling fades the sharp header image and shrinks, then fades, the
 * champion block, using fade bounds computed from the screen height in initScrollView.
 */
package com.welbefen.kit.health;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXAppInfo;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.health.setting.HealthSettingActivity;
import com.welbefen.kit.health.view.PullToZoomScrollViewEx;
import com.welbefen.kit.internal.common.assist.EventRecordHelper;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.ImageLoadingListener;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.utils.logutils.MXLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.BlurUtil;
import unnamed.DateFormatter;
import unnamed.HealthApi;
import unnamed.ImageUtil;
import unnamed.LikeInfo;
import unnamed.PreferenceStore2;
import unnamed.RankingInfo;
import unnamed.RankingItem;
import unnamed.StepDataHelper;

public class RankingsActivity extends BaseActivity implements PullToZoomScrollViewEx.OnScrollViewChangedListener {
    /**
     * Fades out the header image while scrolling; the champion block shrinks until the fade start
     * is reached and then fades out.
     */
    @Override
    @TargetApi(16)
    public void onScrollViewChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Example with fadeStart 427 and fadeRange 142 (a 1920 px screen): scrollY 213 gives ratio
        // 213/427 ≈ 0.499, origin alpha (int)(255 − 127.2) = 127 and scaleOffset ≈ 0.062, so the
        // block scales to about 0.938. From scrollY 427 onward ratio is pinned at 1.0, origin
        // alpha is 0, and scaleOffset reaches 0.125.
        float scrolled = (float) scrollY;
        float fadeStartY = this.fadeStart;
        // Defaults to 1.0 so that at or past fadeStart the image is fully transparent and the
        // alpha branch below is taken.
        double ratio = 1.0d;
        if (scrolled < fadeStartY) {
            ratio = ((double) scrollY) / ((double) fadeStartY);
        }
        // ImageView.setImageAlpha takes 0–255. As the ratio goes from 0 to 1 the unblurred origin
        // image fades out and exposes the blurred image behind it.
        this.originImage.setImageAlpha((int) (255.0d - (ratio * 255.0d)));
        float scaleOffset = (float) (ratio / 8.0d);
        // Each scroll event keeps the previous target values, so the next 100 ms animation starts
        // where the last one was left by fillAfter instead of jumping from 1.0.
        this.prevStartAlpha = this.startAlpha;
        this.prevEndScale = this.endScale;
        this.startAlpha = 1.0f - scaleOffset;
        // Both axes use the same value, so the champion block shrinks uniformly to as little as 1
        // − 1/8 = 0.875 of its size.
        this.endScale = 1.0f - scaleOffset;
        // scaleOffset is ratio/8, so it reaches 0.125 only when the ratio is 1.0, that is once
        // scrollY ≥ fadeStart. Before that the block shrinks; after that it fades.
        if (scaleOffset >= 0.125f) {
            this.prevTextAlpha = this.textAlpha;
            // Linear fade over fadeRange pixels past fadeStart. With fadeStart 427 and fadeRange
            // 142, scrollY 498 gives 1 − 71/142 = 0.5, and scrollY 569 gives 0.
            this.textAlpha = 1.0f - ((scrolled - this.fadeStart) / this.fadeRange);
            animateFirstAlpha(this.prevTextAlpha, this.textAlpha);
        } else {
            animateFirstScale(this.prevStartAlpha, this.startAlpha, this.prevEndScale, this.endScale);
        }
    }

    /**
     * Runs a 100 ms alpha animation on the champion block. fillAfter keeps the end alpha, so the
     * next call's fromAlpha matches what is on screen.
     */
    private void animateFirstAlpha(float fromAlpha, float toAlpha) {
        Animation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(100);
        alphaAnimation.setFillAfter(true);
        this.firstLayout.startAnimation(alphaAnimation);
    }

    /**
     * The pivot type 1 is Animation.RELATIVE_TO_SELF with 0.5/0.5, so the block scales around its
     * own centre. The callers pass the same value for the X and Y pairs.
     */
    private void animateFirstScale(float fromX, float toX, float fromY, float toY) {
        Animation scaleAnimation = new ScaleAnimation(fromX, toX, fromY, toY, 1, 0.5f, 1, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        this.firstLayout.startAnimation(scaleAnimation);
    }

    /**
     * Launches the rankings screen. The JSON parameter is attached only when non-empty; without it
     * handleIntent falls back to today's date.
     */
    public static void start(Context context, String rankingParam) {
        Intent intent = new Intent(context, RankingsActivity.class);
        if (!TextUtils.isEmpty(rankingParam)) {
            intent.putExtra("ranking_param", rankingParam);
        }

        context.startActivity(intent);
    }

    /**
     * Same as start, but also attaches app info, which the settings button forwards to the health
     * settings screen.
     */
    public static void startWithAppInfo(Context context, String rankingParam, MXAppInfo appInfo) {
        Intent intent = new Intent(context, RankingsActivity.class);
        if (!TextUtils.isEmpty(rankingParam)) {
            intent.putExtra("ranking_param", rankingParam);
        }

        if (appInfo != null) {
            intent.putExtra("health_mx_app_info", appInfo);
        }

        context.startActivity(intent);
    }

    /**
     * The clicked row's tag is the RankingItem set when the row was built. Ranking 1 marks the
     * champion for the profile screen; every other value, including 0 for an unranked self row,
     * does not.
     */
    private void openProfile(View view) {
        RankingItem item = (RankingItem) view.getTag();
        boolean isChampion;
        if (item.getRanking() == 1) {
            isChampion = true;
        } else {
            isChampion = false;
        }

        MainPageActivity.start(this, item.getUserId(), item.getUserName(), isChampion);
    }

    /**
     * Start/end values of the last scale animation; onScrollViewChanged shifts them each event so
     * animations chain smoothly.
     */
    private float prevStartAlpha = 1.0F;
    private float startAlpha = 1.0F;
    private float prevEndScale = 1.0F;
    private float endScale = 1.0F;
    /**
     * Pixel span past fadeStart over which the champion block fades from 1 to 0; set in
     * initScrollView.
     */
    private float fadeRange;
    /**
     * Scroll offset in pixels where shrinking stops and fading begins; set in initScrollView.
     */
    private float fadeStart;
    /**
     * Last and current alpha targets for the champion block's fade.
     */
    private float prevTextAlpha = 1.0F;
    private float textAlpha = 1.0F;

    /**
     * Handles a tap on a row's praise button. On the user's own row it opens the praise list for
     * the current date. On another user's row it posts a like once. Nothing happens when no user
     * is signed in or the item is already liked.
     */
    private void praise(final ImageView praiseImage, final TextView praiseCountText) {
        // The RankingItem tag is set on the praise image when the row is built, so the callback
        // can update the same item object.
        final RankingItem item = (RankingItem) praiseImage.getTag();
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        if (currentUser != null) {
            if (currentUser.getId() == item.getUserId()) {
                HealthPraiseActivity.start(this, this.date);
            } else if (!item.hasLike()) {
                item.setHasLike(true);
                this.rankingApi.postPraise(item.getUserId(), this.date, new WBViewCallBack(this) {
                    public void success(Object result) {
                        super.success(result);
                        if (result == null) {
                            return;
                        }

                        // The server's like count replaces the displayed count rather than
                        // incrementing it locally, so the row shows the server total.
                        String likeCount = ((JSONObject) result).getString("like_count");
                        praiseImage.setSelected(true);
                        praiseCountText.setText(likeCount);
                        item.setHasLike(true);
                    }

                    // Reverts the optimistic like so the heart and the item's state match the
                    // server again.
                    public void failure(MXError error) {
                        super.failure(error);
                        item.setHasLike(false);
                        praiseImage.setSelected(false);
                    }
                });
            }

        }
    }

    private final int itemHeightDp = 75;
    private final float parallaxDivisor = 8.0F;
    private RequestOptions avatarOptions;
    /**
     * Users who liked the current user; filled only when the list type is "like". Rows appear in
     * server order.
     */
    private List<RankingItem> likes;
    /**
     * Ranked users in server order. Index 0 is treated as the champion by showFirst.
     */
    private List<RankingItem> rankings;
    /**
     * Created empty in onCreate and filled from the response's "me" object before addSelfItem and
     * showFirst read it.
     */
    private RankingItem selfItem;
    private HealthApi rankingApi;
    private String rankingParam;
    private RankingInfo rankingInfo;
    private LikeInfo likeInfo;
    /**
     * "like" or "ranking" from the launch parameter, or null. It decides whether likeInfo or
     * rankingInfo exists and is read.
     */
    private String listType;
    private TextView titleText;
    private ImageButton settingsButton;
    private ImageButton backButton;
    private PullToZoomScrollViewEx scrollView;
    private LinearLayout selfLayout;
    private LinearLayout praiseLayout;
    private LinearLayout rankingsLayout;
    private LinearLayout firstLayout;
    private ImageView firstAvatar;
    private TextView firstText;
    /**
     * Date in yyyy-MM-dd form, sent with the ranking request and the like request, and passed to
     * the praise list screen.
     */
    private String  date;
    private ImageView blurImage;
    private RelativeLayout top100Layout;
    private MXAppInfo     appInfo;
    private ProgressBar   loadingBar;
    private ImageView originImage;
    /**
     * Used twice in initScrollView: the header is a third of the screen height, and the fade
     * section is a third of the header.
     */
    private final int headerDivisor = 3;
    private int headerHeight;

    /**
     * Appends one item per entry. Null or empty arrays, and any list type other than "like", leave
     * likes unchanged. The list is not cleared first, so it relies on loadData running once per
     * activity.
     */
    private void parseLikes(JSONArray array) {
        if (array == null) {
            return;
        }

        if (!TextUtils.equals(this.listType, "like")) {
            return;
        }

        if (array.size() == 0) {
            return;
        }

        // Each entry goes through fillItem, so a malformed entry still adds an item, with whatever
        // fields were set before the failure.
        for (int index = 0; index < array.size(); ++index) {
            RankingItem item = new RankingItem();
            this.fillItem(item, array.getJSONObject(index));
            this.likes.add(item);
        }
    }

    /**
     * Copies the server fields into the item in a fixed order. fastjson's getInteger/getBoolean
     * return null for a missing key, so the unboxing call throws. The catch then logs and stops,
     * leaving that field and all later ones at their previous values. A null JSON object is
     * handled the same way.
     */
    private void fillItem(RankingItem rankingItem, JSONObject jSONObject) {
        if (rankingItem == null) {
            return;
        }
        try {
            rankingItem.setAccountId(jSONObject.getInteger("account_id").intValue());
            rankingItem.setUserName(jSONObject.getString("user_name"));
            rankingItem.setStepCount(jSONObject.getInteger("step_count").intValue());
            rankingItem.setLikeCount(jSONObject.getInteger("like_count").intValue());
            rankingItem.setRunningDate(jSONObject.getString("running_date"));
            rankingItem.setAvatarUrl(jSONObject.getString("avatar_url"));
            rankingItem.setHasLike(jSONObject.getBoolean("has_like").booleanValue());
            rankingItem.setImageUrl(jSONObject.getString("image_url"));
            rankingItem.setUserId(jSONObject.getInteger("user_id").intValue());
            rankingItem.setRanking(jSONObject.getInteger("ranking").intValue());
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
    }

    /**
     * Appends every entry in server order with no list-type filter; a null array adds nothing.
     */
    private void parseRankings(JSONArray array) {
        if (array == null) {
            return;
        }

        for (int index = 0; index < array.size(); ++index) {
            RankingItem item = new RankingItem();
            this.fillItem(item, array.getJSONObject(index));
            this.rankings.add(item);
        }
    }

    /**
     * With an empty ranking, the header image and champion text stay unset. Otherwise the first
     * ranked item supplies the blurred background, the avatar and the text.
     */
    private void showFirst() {
        if (this.rankings.size() <= 0) {
            return;
        }

        this.loadBlur(this.rankings.get(0).getImageUrl());
        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl((this.rankings.get(0)).getAvatarUrl()), this.firstAvatar, this.avatarOptions);
        // Champion and current user are matched by user name, not id; a match shows the "it's me"
        // text instead of the formatted champion name.
        if (!TextUtils.isEmpty(this.selfItem.getUserName()) && this.selfItem.getUserName().equals(this.rankings.get(0).getUserName())) {
            this.firstText.setText(this.getString(R.string.mx_chat_health_my_home_take_cover_me));
        } else {
            this.firstText.setText(String.format(this.getString(R.string.mx_health_first_text), this.rankings.get(0).getUserName()));
        }

    }

    /**
     * Builds the current user's row from selfItem and adds it to selfLayout. The praise button
     * here always opens the praise list instead of posting a like.
     */
    private void addSelfItem() {
        View itemView;
        TextView rankNumText;
        ImageView avatarImage;
        TextView stepCountText;
        TextView nameText;
        LinearLayout praiseButton;
        TextView praiseNumText;
        TextView numText;
        if (this.selfItem == null) {
            MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
            if (currentUser != null) {
                this.selfItem.setAvatarUrl(currentUser.getAvatarUrl());
                this.selfItem.setUserName(currentUser.getName());
                this.selfItem.setUserId(currentUser.getId());
            }
        }

        // The row layout is shared with the like and ranking rows; each builder fills and hides
        // parts differently.
        itemView = View.inflate(this, R.layout.mx_health_rankings_item, (ViewGroup) null);
        numText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_num);
        avatarImage = (ImageView) itemView.findViewById(R.id.mx_health_rankings_item_avatar);
        nameText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_name);
        rankNumText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_rank_num);
        praiseButton = (LinearLayout) itemView.findViewById(R.id.mx_health_rankings_item_praise_layout);
        praiseNumText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_praise_num);
        ImageView praiseImage = (ImageView) itemView.findViewById(R.id.mx_health_rankings_item_praise_img);
        stepCountText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_step_count);
        praiseImage.setTag(this.selfItem);
        itemView.setTag(this.selfItem);
        // The position column is hidden (INVISIBLE keeps its space) because this row is not part
        // of the numbered list.
        numText.setVisibility(View.INVISIBLE);
        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(this.selfItem.getAvatarUrl()), avatarImage, this.avatarOptions);
        nameText.setText(this.selfItem.getUserName());
        // Ranking 0 means the server gave no rank (or the field was missing), so the rank label is
        // removed from layout.
        if (this.selfItem.getRanking() == 0) {
            rankNumText.setVisibility(View.GONE);
        } else {
            rankNumText.setVisibility(View.VISIBLE);
            rankNumText.setText(String.format(this.getString(R.string.mx_health_ranking_num), new Object[]{this.selfItem.getRanking()}));
        }

        praiseNumText.setText(String.valueOf(this.selfItem.getLikeCount()));
        // On the user's own row the highlighted heart means "someone liked me", so it depends on
        // likeCount, not hasLike.
        if (this.selfItem.getLikeCount() > 0) {
            praiseImage.setSelected(true);
        } else {
            praiseImage.setSelected(false);
        }

        // Counts of 10000 and above use the "bigger" colour; 9999 and below use the "smaller" one.
        if (this.selfItem.getStepCount() > 9999) {
            stepCountText.setTextColor(this.getResources().getColor(R.color.mx_health_bigger_text_color));
        } else {
            stepCountText.setTextColor(this.getResources().getColor(R.color.mx_health_smaller_text_color));
        }

        stepCountText.setText(String.valueOf(this.selfItem.getStepCount()));
        // Every row is 75 dp tall, converted to pixels for the current density.
        this.selfLayout.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dip2px(this, 75.0F)));
        // In "ranking" mode the rank and steps from the launch parameter override the server's
        // "me" values already written above; rankingInfo exists only in this mode.
        if (TextUtils.equals(this.listType, "ranking")) {
            rankNumText.setText(String.format(this.getString(R.string.mx_health_ranking_num), new Object[]{this.rankingInfo.getRanking()}));
            stepCountText.setText(String.valueOf(this.rankingInfo.getStep()));
        }

        praiseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HealthPraiseActivity.start(RankingsActivity.this, RankingsActivity.this.date);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RankingsActivity.this.openProfile(view);
            }
        });
    }

    /**
     * Loads the champion image into blurImage. When it arrives, the blurred copy (radius 10)
     * replaces it there, and the unblurred drawable goes to originImage, which the scroll handler
     * fades out. The cast assumes the loader delivers a BitmapDrawable.
     */
    private void loadBlur(String imageUrl) {
        ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(imageUrl), this.blurImage, new ImageLoadingListener.Impl() {
            public void onLoadCompleted(ImageView view, Drawable drawable) {
                Bitmap blurred = BlurUtil.blur(((BitmapDrawable) drawable).getBitmap(), 10);
                RankingsActivity.this.blurImage.setImageBitmap(blurred);
                RankingsActivity.this.originImage.setImageDrawable(drawable);
            }
        });
    }

    /**
     * Shows the like section only when there is at least one like, then adds one row per liked-by
     * user in list order.
     */
    private void addLikeItems() {
        if (this.likes.size() == 0) {
            this.praiseLayout.setVisibility(View.GONE);
        } else {
            this.praiseLayout.setVisibility(View.VISIBLE);
        }

        Iterator iterator = this.likes.iterator();

        while (true) {
            View itemView;
            TextView numText;
            ImageView avatarImage;
            TextView nameText;
            TextView rankNumText;
            LinearLayout praiseButton;
            TextView praiseNumText;
            TextView stepCountText;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                RankingItem item = (RankingItem) iterator.next();
                itemView = View.inflate(this, R.layout.mx_health_rankings_item, (ViewGroup) null);
                numText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_num);
                avatarImage = (ImageView) itemView.findViewById(R.id.mx_health_rankings_item_avatar);
                nameText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_name);
                rankNumText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_rank_num);
                praiseButton = (LinearLayout) itemView.findViewById(R.id.mx_health_rankings_item_praise_layout);
                praiseNumText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_praise_num);
                final ImageView praiseImage = (ImageView) itemView.findViewById(R.id.mx_health_rankings_item_praise_img);
                stepCountText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_step_count);
                praiseImage.setTag(item);
                itemView.setTag(item);
                // Like rows have no position number; the rank label is shown only when the item
                // has a non-zero ranking.
                numText.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(item.getAvatarUrl()), avatarImage, this.avatarOptions);
                nameText.setText(item.getUserName());
                if (item.getRanking() == 0) {
                    rankNumText.setVisibility(View.GONE);
                } else {
                    rankNumText.setVisibility(View.VISIBLE);
                    rankNumText.setText(String.format(this.getString(R.string.mx_health_ranking_num), new Object[]{item.getRanking()}));
                }

                praiseNumText.setText(String.valueOf(item.getLikeCount()));
                // For other users the heart reflects whether the current user has already liked
                // them.
                if (item.hasLike()) {
                    praiseImage.setSelected(true);
                } else {
                    praiseImage.setSelected(false);
                }

                if (item.getStepCount() > 9999) {
                    stepCountText.setTextColor(this.getResources().getColor(R.color.mx_health_bigger_text_color));
                } else {
                    stepCountText.setTextColor(this.getResources().getColor(R.color.mx_health_smaller_text_color));
                }

                stepCountText.setText(String.valueOf(item.getStepCount()));
                this.praiseLayout.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dip2px(this, 75.0F)));
                // Copied into a final local so the click listener can capture this row's count
                // view.
                final TextView praiseCountText = praiseNumText;
                // Each row's button passes its own image and count views, so praise updates only
                // the tapped row.
                praiseButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        RankingsActivity.this.praise(praiseImage, praiseCountText);
                    }
                });
            } while (itemView == null);

            itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    RankingsActivity.this.openProfile(view);
                }
            });
        }
    }

    /**
     * Overloads Activity.findViewById with a no-argument version. It must run after setContentView
     * and before initScrollView and initListeners, which use the views it binds.
     */
    private void findViewById() {
        this.backButton = (ImageButton) this.findViewById(R.id.mx_health_header_left);
        this.titleText = (TextView) this.findViewById(R.id.mx_health_header_title);
        this.settingsButton = (ImageButton) this.findViewById(R.id.mx_health_header_right);
        this.scrollView = (PullToZoomScrollViewEx) this.findViewById(R.id.scroll_view);
        this.firstLayout = (LinearLayout) this.findViewById(R.id.mx_health_first);
        this.firstAvatar = (ImageView) this.findViewById(R.id.mx_health_first_avatar);
        this.firstText = (TextView) this.findViewById(R.id.mx_health_first_text);
        this.loadingBar = (ProgressBar) this.findViewById(R.id.mx_health_first_loading);
        this.titleText.setText(R.string.mx_health_app_rankings);
        this.settingsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one numbered row per ranked item to rankingsLayout, in list order.
     */
    private void addRankingItems() {
        Iterator iterator = this.rankings.iterator();

        while (true) {
            while (true) {
                View itemView;
                TextView numText;
                ImageView avatarImage;
                TextView nameText;
                View rankNumText;
                LinearLayout praiseButton;
                TextView praiseNumText;
                TextView stepCountText;
                RankingItem item;
                MXCurrentUser currentUser;
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    item = (RankingItem) iterator.next();
                    itemView = View.inflate(this, R.layout.mx_health_rankings_item, (ViewGroup) null);
                    numText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_num);
                    avatarImage = (ImageView) itemView.findViewById(R.id.mx_health_rankings_item_avatar);
                    nameText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_name);
                    rankNumText = itemView.findViewById(R.id.mx_health_rankings_item_rank_num);
                    praiseButton = (LinearLayout) itemView.findViewById(R.id.mx_health_rankings_item_praise_layout);
                    praiseNumText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_praise_num);
                    final ImageView praiseImage = (ImageView) itemView.findViewById(R.id.mx_health_rankings_item_praise_img);
                    stepCountText = (TextView) itemView.findViewById(R.id.mx_health_rankings_item_step_count);
                    praiseImage.setTag(item);
                    itemView.setTag(item);
                    numText.setVisibility(View.VISIBLE);
                    // The number column shows the server's ranking value for the item, not its
                    // index in the list.
                    numText.setText(String.valueOf(item.getRanking()));
                    ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(item.getAvatarUrl()), avatarImage, this.avatarOptions);
                    nameText.setText(item.getUserName());
                    rankNumText.setVisibility(View.GONE);
                    praiseNumText.setText(String.valueOf(item.getLikeCount()));
                    // The heart rule depends on whose row it is: the own row lights up when
                    // likeCount > 0; other rows, or any row with no signed-in user, light up when
                    // hasLike is set.
                    currentUser = MXAPI.getInstance(this).currentUser();
                    if (currentUser != null) {
                        if (item.getUserId() != currentUser.getId()) {
							if (item.hasLike()){
								praiseImage.setSelected(true);
							} else {
								praiseImage.setSelected(false);
							}
                        } else if (item.getLikeCount() > 0) {
                            praiseImage.setSelected(true);
                        } else {
                            praiseImage.setSelected(false);
                        }
                    } else {
						if (item.hasLike()) {
							praiseImage.setSelected(true);
						} else {
							praiseImage.setSelected(false);
						}
                    }

                    if (item.getStepCount() > 9999) {
                        stepCountText.setTextColor(this.getResources().getColor(R.color.mx_health_bigger_text_color));
                    } else {
                        stepCountText.setTextColor(this.getResources().getColor(R.color.mx_health_smaller_text_color));
                    }

                    stepCountText.setText(String.valueOf(item.getStepCount()));
                    this.rankingsLayout.addView(itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, WindowUtils.dip2px(this, 75.0F)));
                    final TextView praiseCountText = praiseNumText;
                    praiseButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            RankingsActivity.this.praise(praiseImage, praiseCountText);
                        }
                    });
                } while (itemView == null);

                itemView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        RankingsActivity.this.openProfile(view);
                    }
                });
                // In "ranking" mode the own row's step count is replaced with the step value from
                // the launch parameter; other rows keep the server value.
                if (TextUtils.equals(this.listType, "ranking")) {
                    if (currentUser != null && item.getUserId() == currentUser.getId()) {
                        stepCountText.setText(String.valueOf(this.rankingInfo.getStep()));
                    }
                }
            }
        }
    }

    /**
     * Sends one combined request for the date and builds the whole screen from its response. Call
     * it after handleIntent, findViewById and initScrollView, since it reads date, listType and
     * the layouts they set.
     */
    private void loadData() {
        // handleIntent always sets a date, so this fallback covers an empty date taken from the
        // launch parameter.
        if (TextUtils.isEmpty(this.date)) {
            this.date = DateFormatter.formatNow(new SimpleDateFormat("yyyy-MM-dd"));
        }

        PreferenceStore2 preferences = new PreferenceStore2(this);
        String steps = null;
        MXCurrentUser currentUser = MXAPI.getInstance(this).currentUser();
        long userId;
        if (currentUser != null) {
            userId = currentUser.getId();
        } else {
            // With no signed-in user, steps are read from the preference key with suffix 0.
            userId = 0;
        }

        // The stored value holds a date and a step count, split into stepData[0] and stepData[1];
        // missing data falls back to the helper's default.
        String[] stepData = StepDataHelper.splitStepData(preferences.getString("health_sp_today_step" + userId, StepDataHelper.defaultStepData()));
        String todaySteps = null;
        // Stored steps count only if they were recorded today; otherwise todaySteps stays null.
        if (TextUtils.equals(stepData[0], DateFormatter.todayString())) {
            todaySteps = stepData[1];
        }

        boolean isRanking = false;
        String likeCount = null;

        // "like" mode sends the like count from the launch parameter; "ranking" mode sets the
        // ranking flag; any other type sends neither.
        if (TextUtils.equals(this.listType, "like")) {
            likeCount = String.valueOf(this.likeInfo.getCount());
        } else if (TextUtils.equals(this.listType, "ranking")) {
            isRanking = true;
        }

        // Local steps are sent only when viewing today's board; for past dates steps stays null.
        if (TextUtils.equals(this.date, DateFormatter.formatNow(new SimpleDateFormat("yyyy-MM-dd")))) {
            steps = todaySteps;
        }

        // Shown until the request succeeds or fails; both callbacks hide it.
        this.loadingBar.setVisibility(View.VISIBLE);
        this.rankingApi.getRankingPoly(this.date, steps, likeCount, isRanking, new WBViewCallBack(this) {
            public void success(Object result) {
                super.success(result);
                RankingsActivity.this.loadingBar.setVisibility(View.GONE);
                // A null result leaves the list sections and the top-100 banner hidden.
                if (result == null) {
                    return;
                }
                RankingsActivity.this.top100Layout.setVisibility(View.VISIBLE);

                JSONObject json = (JSONObject) result;
                // The "me" object must fill selfItem before addSelfItem and showFirst read it, and
                // parsing must fill both lists before their rows are built.
                RankingsActivity.this.fillItem(RankingsActivity.this.selfItem, json.getJSONObject("me"));
                RankingsActivity.this.parseLikes(json.getJSONArray("like_me"));
                RankingsActivity.this.parseRankings(json.getJSONArray("ranking"));
                // Rows are added top to bottom: self row, then likes, then rankings, then the
                // champion header.
                RankingsActivity.this.addSelfItem();
                RankingsActivity.this.addLikeItems();
                RankingsActivity.this.addRankingItems();
                RankingsActivity.this.showFirst();
            }

            public void failure(MXError error) {
                super.failure(error);
                RankingsActivity.this.loadingBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads the launch extras. Type "like" or "ranking" creates the matching info object and takes
     * its date. Any other type, or no parameter, uses today's date in yyyy-MM-dd.
     */
    private void handleIntent() {
        this.appInfo = (MXAppInfo) this.getIntent().getSerializableExtra("health_mx_app_info");
        this.rankingParam = this.getIntent().getStringExtra("ranking_param");
        if (!TextUtils.isEmpty(this.rankingParam)) {
            JSONObject json = null;

            try {
                json = JSON.parseObject(this.rankingParam);
            } catch (Exception e) {
                MXLog.e("mx_app_warning", e);
            }

            // The parameter is expected to be a JSON object; the result of parseObject is used
            // directly from here on.
            this.listType = json.getString("type");
            // Only likeInfo is created here, so rankingInfo stays null and every reader of
            // rankingInfo checks for "ranking" first.
            if (TextUtils.equals("like", this.listType)) {
                this.likeInfo = new LikeInfo();
                this.likeInfo.setUsername(json.getString("like_username"));
                this.likeInfo.setAvatar(json.getString("like_avatar"));
                this.likeInfo.setUserId(json.getInteger("like_userid").intValue());
                this.likeInfo.setDate(json.getString("like_date"));
                this.date = this.likeInfo.getDate();
            } else if (TextUtils.equals("ranking", this.listType)) {
                this.rankingInfo = new RankingInfo();
                this.rankingInfo.setRanking(json.getInteger("ranking").intValue());
                this.rankingInfo.setChampionAvatar(json.getString("champion_avatar"));
                this.rankingInfo.setChampionUserId(json.getInteger("champion_userid").intValue());
                this.rankingInfo.setDate(json.getString("date"));
                this.rankingInfo.setStep(json.getInteger("step").intValue());
                this.date = this.rankingInfo.getDate();
            } else {
                this.date = DateFormatter.formatNow(new SimpleDateFormat("yyyy-MM-dd"));
            }
        } else {
            this.date = DateFormatter.formatNow(new SimpleDateFormat("yyyy-MM-dd"));
        }

    }

    /**
     * Inflates the zoomable header and the scroll content and binds the section layouts. It
     * registers this activity as the scroll listener and sizes the header from the screen height.
     * Example with a 1920 px high screen: headerHeight 640, section 640/3 = 213, fadeRange 213 −
     * 71 = 142, fadeStart 640 − 213 = 427.
     */
    private void initScrollView() {
        View zoomView = View.inflate(this, R.layout.mx_health_main_page_zoom_view, (ViewGroup) null);
        View contentView = View.inflate(this, R.layout.mx_health_rankings_content_layout, (ViewGroup) null);
        this.scrollView.setZoomView(zoomView);
        this.scrollView.setScrollContentView(contentView);
        this.selfLayout = (LinearLayout) contentView.findViewById(R.id.mx_health_oneself_layout);
        this.praiseLayout = (LinearLayout) contentView.findViewById(R.id.mx_health_parise_layout);
        this.rankingsLayout = (LinearLayout) contentView.findViewById(R.id.mx_health_rankings_layout);
        this.top100Layout = (RelativeLayout) contentView.findViewById(R.id.mx_health_top_100_img);
        // The blurred and origin images are stacked in the zoom view; loadBlur fills both and the
        // scroll handler fades the top one.
        this.blurImage = (ImageView) this.scrollView.getZoomView().findViewById(R.id.activity_main_blur_img);
        this.originImage = (ImageView) this.scrollView.getZoomView().findViewById(R.id.activity_main_origin_img);
        ((PullToZoomScrollViewEx.InternalScrollView) this.scrollView.getPullRootView()).setOnScrollViewChangedListener(this);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        // Integer division; the header is a third of the current screen height in pixels.
        this.headerHeight = heightPixels / headerDivisor;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels, this.headerHeight);
        this.scrollView.setHeaderLayoutParams(params);
        this.scrollView.setParallax(false);
        // fadeRange is two thirds of the last third of the header. fadeStart is where that last
        // third begins, so the champion block shrinks over the first two thirds of the header and
        // then fades.
        int section = headerHeight / headerDivisor;
        this.fadeRange = (float) (section - section / 3);
        this.fadeStart = (float) (this.headerHeight - section);
    }

    /**
     * Back closes the screen; settings opens health settings with the app info from the launch
     * extras, which may be null.
     */
    private void initListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                RankingsActivity.this.finish();
            }
        });
        this.settingsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HealthSettingActivity.startHealthSetting(RankingsActivity.this, RankingsActivity.this.appInfo, null);
            }
        });
    }

    /**
     * Resizes the header to a third of the new screen height after rotation or another
     * configuration change handled by the activity.
     */
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int heightPixels = metrics.heightPixels;
        int widthPixels = metrics.widthPixels;
        this.headerHeight = heightPixels / headerDivisor;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(widthPixels, this.headerHeight);
        this.scrollView.setHeaderLayoutParams(params);
    }

    /**
     * The call order matters: collections and selfItem must exist before loadData's callback fills
     * them, handleIntent sets date and listType before loadData, and views are bound before the
     * scroll view and listeners are set up.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mx_health_rankings);
        // Avatar requests use disk caching of source data, the default avatar as placeholder and
        // error image, and a 200 px corner radius.
        this.avatarOptions = (new RequestOptions()).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).error(R.drawable.mx_default_icon_avatar).placeholder(R.drawable.mx_default_icon_avatar).transform(new RoundedCorners(200));
        this.likes = new ArrayList();
        this.rankings = new ArrayList();
        this.selfItem = new RankingItem();
        this.handleIntent();
        this.rankingApi = new HealthApi();
        this.findViewById();
        this.initScrollView();
        this.initListeners();
        this.loadData();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Records a used event and an end event for the health mini app when the screen is
        // destroyed.
        EventRecordHelper.getInstance().addMiniAppUsedEvent(this, "running_man");
        EventRecordHelper.getInstance().addMiniAppEndEvent(this, "running_man");
    }
}
