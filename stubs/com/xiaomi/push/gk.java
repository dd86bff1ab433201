/* Stand-in for the Xiaomi push SDK (not served): one tiny-data item as TinyDataCacheUploader fills and groups it;
   it only holds its values: the channel it is grouped by (c_5/a), its id (d_4/f), its time stamp (b), the package
   it belongs to (e_4/e), and a_10, set when the push SDK itself made the item. */
package com.xiaomi.push;

public class gk {

    public boolean a_10;

    private String channel;
    private String id;
    private long timestamp;
    private String packageName;

    public void a(String channel) {
        this.channel = channel;
    }

    public String c_5() {
        return channel;
    }

    public String d_4() {
        return id;
    }

    public void f(String id) {
        this.id = id;
    }

    public void b(long timestamp) {
        this.timestamp = timestamp;
    }

    public String e_4() {
        return packageName;
    }

    public void e(String packageName) {
        this.packageName = packageName;
    }
}
