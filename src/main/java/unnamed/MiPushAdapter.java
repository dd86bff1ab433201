/*
 * Adapts a push handler interface to the Xiaomi push SDK. It forwards the category lookup and
 * received messages to SDK calls made with the stored context.
 */
package unnamed;

import android.content.Context;

public class MiPushAdapter implements PushMessageHandler{

    private Context context;

    public MiPushAdapter(Context context) {
        this.context = context;
    }

    @Override
    public String getCategory() {
        return com.xiaomi.mipush.sdk.j.d(context).w();
    }

    @Override
    public void onReceive(com.xiaomi.push.hf pushMessage, com.xiaomi.push.gg commandMessage, com.xiaomi.push.gt tracker) {
        com.xiaomi.mipush.sdk.s.h(context).w(pushMessage, commandMessage, tracker);
    }
}
