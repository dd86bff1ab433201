/*
 * Builds a TextView for a card time node and keeps it updating once a second, showing either the
 * time elapsed since a start or the time remaining until an end. createView reads the server time
 * offset and resolves alignment, color, font size and max width from the node. It then hands off
 * to updateTime, which picks a label or a formatted duration for the current moment and posts
 * itself again through refresh. serverTimeOffset is shared state: it is rewritten on each
 * createView and read on every tick.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.MXCardTimeNode;
import com.welbefen.kit.internal.common.util.WindowUtils;

public class CardTimeRenderer extends CardNodeRenderer {

    /**
     * Offset in seconds added to the device clock; updateTime multiplies it by 1000 before adding
     * it to the millisecond time.
     */
    int serverTimeOffset;

    @Nullable
    @Override
    public View createView(Context context, CardRenderContext renderContext, CardData data, MXCardNode cardNode) {
        serverTimeOffset = (Integer) MXAPI.readObj("SYNC_SERVER_TIME");
        MXCardTimeNode timeNode;
        if (cardNode instanceof MXCardTimeNode) {

            timeNode = (MXCardTimeNode) cardNode;
            // A node marked as not displayed gets no view, and so does any node that is not an
            // MXCardTimeNode.
            if (!timeNode.isDisplay())
                return null;

            String mode = timeNode.getMode();
            long startTime = timeNode.getStartTime();
            long endTime = timeNode.getEndTime();
            String startLabel = timeNode.getStartLabel();
            String endLabel = timeNode.getEndLabel();
            String color = timeNode.getColor();
            String fontsize = timeNode.getFontSize();

            // 初始化标签内容
            int gravity = Gravity.LEFT;
            // A missing or unrecognized align value leaves the gravity at LEFT.
            String align = cardNode.getAlign();
            if (TextUtils.equals(align, "left")) {
                gravity = Gravity.LEFT;
            } else if (TextUtils.equals(align, "center")) {
                gravity = Gravity.CENTER;
            } else if (TextUtils.equals(align, "right")) {
                gravity = Gravity.RIGHT;
            }
            int c_color = Color.parseColor("#0A0D17");
            // A color string that Color.parseColor rejects is ignored, and the default color
            // stays.
            if (!TextUtils.isEmpty(color)) {
                try {
                    c_color = Color.parseColor(color);
                }catch (Exception e){

                }
            }
            float size = 15;
            // Only all-digit strings are parsed, so "15.5" or "-3" fall through and keep 15.
            // "normal" and any unknown word also keep 15, "small" gives 12 and "big" gives 18. The
            // one-argument setTextSize treats the value as sp.
            if (!TextUtils.isEmpty(fontsize)) {
                if(TextUtils.isDigitsOnly(fontsize)){
                    size = Float.parseFloat(fontsize);
                }else if(TextUtils.equals("normal", fontsize)){
                }else if(TextUtils.equals("small", fontsize)){
                    size = 12;
                }else if(TextUtils.equals("big", fontsize)){
                    size = 18;
                }
            }


            final TextView view = new TextView(context);
            view.setTextColor(c_color);
            view.setTextSize(size);
            view.setGravity(gravity);

            int maxWidth = cardNode.getMaxWidth();


            // A max width of 0 means unset and falls back to 60, which is passed through
            // WindowUtils.dip2px before use.
            if (maxWidth == 0) {
                maxWidth = 60;
            }

            view.setMaxWidth(WindowUtils.dip2px(context, maxWidth));


            updateTime(mode, view, startTime, endTime, startLabel, endLabel);
            return view;
        }
        return null;
    }

    /**
     * Shows the elapsed span time - start; a time of 0 stands for not started and prints
     * "00:00:00". Example: 3,725,000 ms gives 1 h, 2 min, 5 s, shown as "01:02:05". 125,000 ms
     * gives "02:05", because the hours part is dropped when it is zero.
     */
    private void formatDuration(final  TextView view, final long time, final long start) {
        if (time == 0) {
            view.setText("00:00:00");
        } else {
            final long tm = time - start;
            long hours = tm / (1000 * 60 * 60);
            long munites = (tm - hours * (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (tm - hours * (1000 * 60 * 60) - munites * (1000 * 60)) / 1000;
            String hs = hours > 9 ? String.valueOf(hours) : "0" + String.valueOf(hours);
            String ms = munites > 9 ? String.valueOf(munites) : "0" + String.valueOf(munites);
            String ss = seconds > 9 ? String.valueOf(seconds) : "0" + String.valueOf(seconds);
            if (hours > 0)
                view.setText(hs + ":" + ms + ":" + ss);
            else
                view.setText(ms + ":" + ss);
        }
    }


    /**
     * Same breakdown as formatDuration, but on endTime - time, the time remaining. Passing
     * startTime as time shows the full window length.
     */
    private void formatCountdown(final  TextView view, final long time, final long endTime) {
        if (time == 0) {
            view.setText("00:00:00");
        } else {
            final long tm = endTime - time;
            long hours = tm / (1000 * 60 * 60);
            long munites = (tm - hours * (1000 * 60 * 60)) / (1000 * 60);
            long seconds = (tm - hours * (1000 * 60 * 60) - munites * (1000 * 60)) / 1000;
            String hs = hours > 9 ? String.valueOf(hours) : "0" + String.valueOf(hours);
            String ms = munites > 9 ? String.valueOf(munites) : "0" + String.valueOf(munites);
            String ss = seconds > 9 ? String.valueOf(seconds) : "0" + String.valueOf(seconds);
            if (hours > 0)
                view.setText(hs + ":" + ms + ":" + ss);
            else
                view.setText(ms + ":" + ss);

        }
    }

    private void updateTime(final String mode, final TextView view, final long startTime, final long endTime, final String startLabel, final String endLabel) {
        // Mode "asc" counts up from startTime and "desc" counts down to endTime. Any other mode
        // leaves the text unchanged but still schedules the next tick.
        long currentTime = (System.currentTimeMillis() + serverTimeOffset * 1000);
        // In asc mode an endTime of 0 means there is no end, so the count keeps rising. Once a set
        // endTime has passed, endLabel is shown, or else the total endTime - startTime stays
        // frozen on screen.
        if (TextUtils.equals(mode, "asc")) {
            if (currentTime < startTime) {
                if (!TextUtils.isEmpty(startLabel)) {
                    view.setText(startLabel);
                } else {
                    formatDuration(view, 0, startTime);
                }
            } else if (endTime == 0) {
                formatDuration(view, currentTime, startTime);
            } else if (currentTime < endTime) {
                formatDuration(view, currentTime, startTime);
            } else {
                if (!TextUtils.isEmpty(endLabel)) {
                    view.setText(endLabel);
                } else {
                    formatDuration(view, endTime, startTime);
                }
            }
        } else if (TextUtils.equals("desc", mode)) {
            // In desc mode a startTime of 0 starts the countdown immediately. Before a set start,
            // startLabel or the whole window length is shown. After endTime, endLabel or
            // "00:00:00" is shown.
            if (currentTime > endTime) {
                if (!TextUtils.isEmpty(endLabel)) {
                    view.setText(endLabel);
                } else {
                    formatCountdown(view, 0, endTime);
                }
            } else {
                if (startTime == 0) {
                    formatCountdown(view, currentTime, endTime);
                } else {
                    if (currentTime > startTime) {
                        formatCountdown(view, currentTime, endTime);
                    } else {

                        if (!TextUtils.isEmpty(startLabel)) {
                            view.setText(startLabel);
                        } else {
                            formatCountdown(view, startTime, endTime);
                        }
                    }
                }

            }
        }

        if (view != null) {
            // Each call posts the next one a second later through refresh, so the display keeps
            // updating through a chain of one-shot posts rather than a repeating timer.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refresh(mode,view, startTime, endTime, startLabel, endLabel);
                }
            }, 1000);
        }

    }

    private void refresh(String mode, TextView view, long startTime, long endTime, String startLabel, String endLabel) {
        updateTime(mode, view,  startTime, endTime, startLabel, endLabel);
    }
}
