/*
 * Keeps three lists in step: groups holds each group that has something to show, one per tab,
 * while pages and pageGroups hold one entry per page, so a page index maps both to its emojis and
 * to its group. reloadEmoji fills them from the local store for the current account and then calls
 * refreshLayout, which sets a new page adapter and builds one tab per group. The pager's page
 * listener and the tab clicks keep the highlighted tab and the shown page matched. Taps and long
 * presses on a grid cell go to onEmojiSelected and showPreview.
 */
package com.welbefen.kit.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.api.bean.EmojiGroup;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ChatDatabase;
import unnamed.MXUrlUtils;

/**
 * The emoji keyboard under a text input: the account's emoji groups as pages of a pager, with a
 * row of group tabs below. An emoji with a key is typed into the bound input as its key text; a
 * sticker (no key) goes to the click listener, and only panels bound with stickers enabled show
 * stickers. A long press previews the emoji.
 */
public class EmojiPanel extends LinearLayout {

    /**
     * A page holds COLUMNS times ROWS cells, 4 by 2, so at most 8 emojis.
     */
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;

    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);
    }

    private final EmojiViewPager pager;
    private final LinearLayout tabBar;
    /**
     * Height of one grid cell in pixels, read once from a dimension; cell padding, tab size and
     * pager height all derive from it.
     */
    private final int itemSize;
    /**
     * One entry per page: the group it belongs to and its emojis.
     */
    private final List<EmojiGroup> pageGroups = new ArrayList<>();
    /**
     * Same index as pageGroups; each entry is a view into the list built for its group in
     * reloadEmoji, at most 8 long.
     */
    private final List<List<Emoji>> pages = new ArrayList<>();
    /**
     * Groups with at least one shown emoji, in store order; a group spread over three pages still
     * appears here once.
     */
    private final List<EmojiGroup> groups = new ArrayList<>();
    private EditText editText;
    private boolean stickerEnabled;
    private OnEmojiClickListener emojiClickListener;
    /**
     * Integer.MAX_VALUE means no budget until setMaxInsertLength is called; each typed key lowers
     * it.
     */
    private int maxInsertLength = Integer.MAX_VALUE;
    /**
     * Created on the first long press and reused afterwards.
     */
    private EmojiPreviewPopupWindow previewWindow;

    public EmojiPanel(Context context) {
        this(context, null);
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemSize = getResources().getDimensionPixelOffset(R.dimen.mx_dp_64);
        pager = new EmojiViewPager(context);
        pager.setId(View.generateViewId());
        // Pager height is itemSize times ROWS, so two rows of itemSize-high cells fit.
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, itemSize * ROWS));
        HorizontalScrollView tabScroll = new HorizontalScrollView(context);
        tabScroll.setHorizontalScrollBarEnabled(false);
        tabBar = new LinearLayout(context);
        tabBar.setOrientation(HORIZONTAL);
        tabScroll.addView(tabBar);
        addView(tabScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Several pages may share a group, so the tab follows the group of the page, not
                // the page index.
                markSelectedTab(pageGroups.get(position));
            }
        });
    }

    /**
     * Binds the chat input: key emojis are typed into it, and when stickerEnabled is true the
     * stickers are shown too and a tap on one goes to listener.
     */
    public void bindInput(EditText editText, boolean stickerEnabled, OnEmojiClickListener listener) {
        this.editText = editText;
        this.stickerEnabled = stickerEnabled;
        this.emojiClickListener = listener;
        // Reloading is needed because stickerEnabled decides which emojis make it into the pages.
        reloadEmoji();
    }

    /**
     * Binds an input that takes key emojis only.
     */
    public void bindEditText(EditText editText) {
        // Stickers off and no listener, so only keyed emojis are listed.
        bindInput(editText, false, null);
    }

    public void attachEditText(EditText editText) {
        bindEditText(editText);
    }

    /**
     * At most this many more characters may be typed into the input from the panel.
     */
    public void setMaxInsertLength(int maxInsertLength) {
        this.maxInsertLength = maxInsertLength;
    }

    /**
     * Opens the page of the group with this uuid.
     */
    public void setDraftText(String groupUuid) {
        // Pages are in group order, so the first page of the matching group is the one opened,
        // without animation; an unknown uuid leaves the pager where it is.
        for (int i = 0; i < pageGroups.size(); i++) {
            if (TextUtils.equals(pageGroups.get(i).getUuid(), groupUuid)) {
                pager.setCurrentItem(i, false);
                return;
            }
        }
    }

    /**
     * Reads the groups and their emojis from the local store again and rebuilds the pages.
     */
    public void reloadEmoji() {
        int accountId = AccountManager.getAccountId();
        ChatDatabase database = ChatDatabase.getInstance(getContext());
        // All three lists are cleared together so their indexes stay aligned with the rebuilt
        // pages.
        groups.clear();
        pageGroups.clear();
        pages.clear();
        for (EmojiGroup group : database.queryEmojiGroups(accountId)) {
            List<Emoji> shown = new ArrayList<>();
            for (Emoji emoji : database.queryEmojisByGroup(group.getUuid(), accountId)) {
                // With stickers off, an emoji whose key is null or empty is dropped, since
                // TextUtils.isEmpty treats null as empty.
                if (stickerEnabled || !TextUtils.isEmpty(emoji.getKey())) {
                    shown.add(emoji);
                }
            }
            // A group with nothing to show gets no tab and no page.
            if (shown.isEmpty()) {
                continue;
            }
            groups.add(group);
            int perPage = COLUMNS * ROWS;
            // Cuts the list into runs of perPage: 19 emojis give pages of 8, 8 and 3, and
            // pageGroups gets the group three times.
            for (int start = 0; start < shown.size(); start += perPage) {
                pageGroups.add(group);
                pages.add(shown.subList(start, Math.min(start + perPage, shown.size())));
            }
        }
        refreshLayout();
    }

    /**
     * Lays the pages and tabs out again, e.g. after the width changed.
     */
    public void refreshLayout() {
        // Read before the new adapter is set so the same page number can be shown again, if the
        // rebuilt list still has that many pages.
        int current = pager.getCurrentItem();
        pager.setAdapter(new PageAdapter());
        if (current < pages.size()) {
            pager.setCurrentItem(current, false);
        }
        // Tabs are rebuilt in the order of groups, and each carries its group as its tag for
        // markSelectedTab.
        tabBar.removeAllViews();
        for (final EmojiGroup group : groups) {
            ImageView tab = new ImageView(getContext());
            tab.setTag(group);
            tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
            int padding = itemSize / 8;
            tab.setPadding(padding, padding, padding, padding);
            ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(group.getThumbnail()), tab);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setDraftText(group.getUuid());
                }
            });
            // Tabs are itemSize wide and two thirds of it tall: with an itemSize of 96 px that is
            // 96 by 64, with 12 px padding.
            tabBar.addView(tab, new LayoutParams(itemSize, itemSize * 2 / 3));
        }
        // Skipped when there are no pages, since the current item would have no group.
        if (!pageGroups.isEmpty()) {
            markSelectedTab(pageGroups.get(pager.getCurrentItem()));
        }
    }

    private void markSelectedTab(EmojiGroup group) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View tab = tabBar.getChildAt(i);
            // Compared by identity: the tags and pageGroups hold the same EmojiGroup objects from
            // one reloadEmoji pass.
            tab.setSelected(tab.getTag() == group);
            tab.setAlpha(tab.getTag() == group ? 1f : 0.5f);
        }
    }

    private void onEmojiSelected(Emoji emoji) {
        // No key marks a sticker: it goes to the listener, if one is set, and nothing is typed.
        if (TextUtils.isEmpty(emoji.getKey())) {
            if (emojiClickListener != null) {
                emojiClickListener.onEmojiClick(emoji);
            }
            return;
        }
        // A key longer than the remaining budget is dropped whole: with 5 left, a 7-character key
        // types nothing.
        if (editText == null || emoji.getKey().length() > maxInsertLength) {
            return;
        }
        Editable text = editText.getText();
        // Selection values below zero are clamped to 0, and min and max cover a selection made
        // backwards, so the key replaces the selected text or goes in at the cursor.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        // Reduced before the insert, so an input whose text watcher sets the budget again from
        // the new text has the last word.
        maxInsertLength -= emoji.getKey().length();
        text.replace(Math.min(start, end), Math.max(start, end), emoji.getKey());
    }

    private void showPreview(View item, Emoji emoji, int index) {
        // One popup is built once and reused for every preview.
        if (previewWindow == null) {
            previewWindow = new EmojiPreviewPopupWindow(getContext());
        }
        EmojiPreviewPopupWindow.PreviewParams params = new EmojiPreviewPopupWindow.PreviewParams();
        params.thumbnail = emoji.getThumbnail();
        params.path = emoji.getPath();
        params.name = emoji.getName();
        // Offset and size both use the cell's width; location is filled in window coordinates.
        params.offset = item.getWidth();
        params.size = item.getWidth();
        params.index = index;
        params.anchor = item;
        item.getLocationInWindow(params.location);
        previewWindow.showAt(params);
    }

    private final class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key, so identity is the match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final List<Emoji> emojis = pages.get(position);
            GridView grid = new GridView(container.getContext());
            grid.setNumColumns(COLUMNS);
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(new GridAdapter(emojis));
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // Any open preview is closed before the tap is handled.
                    if (previewWindow != null) {
                        previewWindow.dismiss();
                    }
                    onEmojiSelected(emojis.get(index));
                }
            });
            grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                    showPreview(view, emojis.get(index), index);
                    // Returning true consumes the long press, so the same touch does not also
                    // count as a tap.
                    return true;
                }
            });
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the grid that instantiateItem added and returned.
            container.removeView((View) object);
        }
    }

    private final class GridAdapter extends BaseAdapter {

        private final List<Emoji> emojis;

        GridAdapter(List<Emoji> emojis) {
            this.emojis = emojis;
        }

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView icon = (ImageView) convertView;
            // A reused cell keeps its padding and size; only a new one is set up, itemSize tall
            // with itemSize/8 padding.
            if (icon == null) {
                icon = new ImageView(parent.getContext());
                icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
                int padding = itemSize / 8;
                icon.setPadding(padding, padding, padding, padding);
                icon.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, itemSize));
            }
            Emoji emoji = emojis.get(position);
            // Both the thumbnail and the path are resolved through MXUrlUtils before being handed
            // to the image loader.
            ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(emoji.getThumbnail()),
                    MXUrlUtils.resolveUrl(emoji.getPath()), icon, ImageLoader.DEFAULT_OPTIONS, true);
            return icon;
        }
    }
}
