/*
 * Keeps up to 50 scanned texts, newest first, in memory and saves them as one newline-joined
 * string in private preferences. load() fills the list from that string; addHistoryItem puts a
 * text at the front, trims the tail and saves the whole list, so load should run first or the
 * saved list is replaced by the in-memory one.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.zxing.Result;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of recently scanned codes, newest first, kept in the scanner's preferences.
 */
public class HistoryManager {

    private static final String PREFS = "scan_history";
    private static final String KEY = "items";
    private static final String SEPARATOR = "\n";
    private static final int MAX_ITEMS = 50;

    private final SharedPreferences prefs;
    private final List<String> items = new ArrayList<>();

    public HistoryManager(Activity activity) {
        this.prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void load() {
        items.clear();
        String stored = prefs.getString(KEY, "");
        for (String item : stored.split(SEPARATOR)) {
            if (!item.isEmpty()) {
                items.add(item);
            }
        }
    }

    public List<String> getHistoryItems() {
        return new ArrayList<>(items);
    }

    public void addHistoryItem(Result result) {
        String text = result.getText();
        if (text == null || text.isEmpty()) {
            return;
        }
        // Newlines are the separator, so they become spaces to keep one text from splitting into
        // several items on the next load.
        text = text.replace(SEPARATOR, " ");
        // Removing an equal text first keeps each text once, so a repeated scan moves it to the
        // front.
        items.remove(text);
        items.add(0, text);
        while (items.size() > MAX_ITEMS) {
            items.remove(items.size() - 1);
        }
        prefs.edit().putString(KEY, android.text.TextUtils.join(SEPARATOR, items)).apply();
    }
}
