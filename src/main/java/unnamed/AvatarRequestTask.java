/*
 * For each id, the cached person's avatar url goes through AvatarPrefetcher.resolveUrl and
 * ImageLoader.checkModel, Glide loads it as a bitmap with the avatar options, and the bitmap is
 * stored back in MXPersonCacheHolder under that id.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

/**
 * Loads the avatars of the given person ids into the person avatar cache, one after another on
 * the calling thread. Ids without a cached person or avatar url are skipped.
 */
public class AvatarRequestTask implements Runnable {

    private List<String> personIds;
    private Context context;

    public AvatarRequestTask(Context context, List<String> personIds) {
        super();
        this.personIds = personIds;
        this.context = context;
    }

    public void run() {
        // A null list throws here, outside the try.
        for (String personId : personIds) {
            try {
                CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(context, personId);
                if (person == null || TextUtils.isEmpty(person.getAvatar_url())) {
                    continue;
                }
                String url = AvatarPrefetcher.resolveUrl(person.getAvatar_url());
                // get() blocks until the load finishes; a failed load throws into the catch below.
                Bitmap avatar = Glide.with(context).asBitmap().load(ImageLoader.checkModel(url))
                        .apply(ImageLoader.AVATAR_OPTIONS).submit().get();
                MXPersonCacheHolder.getInstance().putCachePersonAvatar(personId, avatar);
            } catch (Exception e) {
                // The failure is logged and the loop goes on, so one bad avatar does not stop the
                // remaining ids.
                MXLog.log("mxdebug", "[AvatarRequestTask] avatar load error, id={}", personId);
            }
        }
    }
}
