/*
 * Backs a grid of custom stickers drawn from a list the caller owns, with an edit mode in which
 * tapped stickers toggle in and out of a separate selection list. Each change to the selection or
 * to the mode refreshes the views and then posts the selected count to the handler. getView turns
 * an emoji with an empty uuid into an add tile with no check mark and no click handling. Every
 * other emoji loads its thumbnail through ImageLoader and shows a check mark only in edit mode.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.Emoji;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom sticker grid. An emoji without uuid is the "add" tile. In edit mode a tap on a
 * sticker selects or unselects it, and the handler is told the number selected (message 0x11,
 * arg1 the count).
 */
public class EmojiAdapter extends BaseAdapter {

    private static final int MESSAGE_REFRESH = 0x11;

    private final Context context;
    private final Handler handler;
    /**
     * The list is held, not copied: addEmoji appends to the caller's list, and neither addEmoji
     * nor any change the caller makes redraws the grid until notifyDataSetChanged runs.
     */
    private final List<Emoji> emojis;
    /**
     * Membership goes through List contains and remove, so it follows Emoji.equals. The list keeps
     * the order of taps, which getSelectedEmojis puts back into grid order.
     */
    private final List<Emoji> selected = new ArrayList<>();
    private boolean editMode;

    public EmojiAdapter(Context context, Handler handler, List<Emoji> emojis) {
        this.context = context;
        this.handler = handler;
        this.emojis = emojis;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Leaving edit mode drops the selection, so the handler is then told a count of 0;
        // entering edit mode keeps whatever is already selected.
        if (!editMode) {
            selected.clear();
        }
        notifyDataSetChanged();
        report();
    }

    public void addEmoji(Emoji emoji) {
        emojis.add(emoji);
    }

    /** The stickers selected, in the grid's order. */
    public List<Emoji> getSelectedEmojis() {
        List<Emoji> result = new ArrayList<>();
        // Walks the grid list rather than the selection so the result follows grid order; for
        // example, grid A, B, C with taps on C then A gives A, C.
        for (Emoji emoji : emojis) {
            if (selected.contains(emoji)) {
                result.add(emoji);
            }
        }
        return result;
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        report();
    }

    private void report() {
        // With no handler the count goes unreported; arg2 is unused and set to 0.
        if (handler != null) {
            Message msg = handler.obtainMessage(MESSAGE_REFRESH, selected.size(), 0);
            handler.sendMessage(msg);
        }
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid.
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public Emoji getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view keeps its last click listener and check state, so both branches below
        // reset them.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_emoji_custom_item, parent, false);
        }
        final Emoji emoji = emojis.get(position);
        ImageView image = convertView.findViewById(R.id.emoji_image);
        ImageView check = convertView.findViewById(R.id.emoji_check);
        boolean addTile = TextUtils.isEmpty(emoji.getUuid());
        if (addTile) {
            image.setImageResource(R.drawable.mx_emoji_custom_add);
            check.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
            return convertView;
        }
        ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(emoji.getThumbnail()), image);
        check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        check.setSelected(selected.contains(emoji));
        if (editMode) {
            // The lambda captures the emoji at this position, and each rebind of a recycled view
            // replaces the listener, so a tap toggles the emoji currently shown.
            convertView.setOnClickListener(v -> {
                if (selected.contains(emoji)) {
                    selected.remove(emoji);
                } else {
                    selected.add(emoji);
                }
                notifyDataSetChanged();
                report();
            });
        } else {
            // Passing a null listener leaves the view's clickable flag as it was, so clickability
            // is turned off separately.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }
}
