/*
 * Uploads a batch of gk items in groups. Each item first has defaults filled in, then items are
 * grouped by the value c_5 returns. Each non-empty group goes to the uploader with the first
 * item's e_4 value and the group key. A null or empty batch is only logged.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.push.gk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TinyDataCacheUploader {
    /**
     * Returns null rather than an empty map for no items. fillDefaults runs on each item before
     * its key is read, so grouping sees the filled-in values.
     */
    private static HashMap<String, ArrayList<gk>> groupByChannel(Context context, List<gk> items) {
        if (items == null || items.size() == 0)
            return null;
        HashMap<String, ArrayList<gk>> groups = new HashMap<>();
        for (gk item : items) {
            fillDefaults(context, item);
            ArrayList<gk> group;
            if ((group = groups.get(item.c_5())) == null) {
                group = new ArrayList<>();
                groups.put(item.c_5(), group);
            }
            group.add(item);
        }
        return groups;
    }

    /**
     * A new TinyDataIds id and the package name are supplied only where the matching getter is
     * empty. b always receives the current time, so an item uploaded again is re-stamped.
     */
    private static void fillDefaults(Context context, gk item) {
        if (item.a_10)
            item.a("push_sdk_channel");
        if (TextUtils.isEmpty(item.d_4()))
            item.f(TinyDataIds.newId());
        item.b(System.currentTimeMillis());
        if (TextUtils.isEmpty(item.e_4()))
            item.e(context.getPackageName());
        if (TextUtils.isEmpty(item.c_5()))
            item.e(item.e_4());
    }

    /**
     * Each group is uploaded inside its own try, so an exception from one group does not stop the
     * remaining groups.
     */
    private static void uploadGroups(Context context, TinyDataGroupUploader uploader, HashMap<String, ArrayList<gk>> groups) {
        for (Map.Entry<String, ArrayList<gk>> entry : groups.entrySet()) {
            try {
                ArrayList<gk> group;
                if ((group = entry.getValue()) != null && group.size() != 0)
                    uploader.upload(group, group.get(0).e_4(), entry.getKey());
            } catch (Exception exception) {}
        }
    }

    public static void upload(Context context, TinyDataGroupUploader uploader, List<gk> items) {
        HashMap<String, ArrayList<gk>> groups = groupByChannel(context, items);
        // Only a null or empty input list leads here, since groupByChannel puts every item into
        // some group.
        if (groups == null || groups.size() == 0) {
            TinyDataLog.info("TinyData TinyDataCacheUploader.uploadTinyData itemsUploading == null || itemsUploading.size() == 0  ts:" + System.currentTimeMillis());
            return;
        }
        uploadGroups(context, uploader, groups);
    }
}
