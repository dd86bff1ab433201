package unnamed;

import com.xiaomi.push.gk;

import java.util.List;

/**
 * Uploads one group of tiny-data items: the items, the package they belong to and their channel.
 */
interface TinyDataGroupUploader {
    void upload(List<gk> items, String packageName, String channel);
}
