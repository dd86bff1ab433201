/*
 * Fills an hf object with gq.VRUpload.a_6, j.d(context).e(), the package name, the JSON under key
 * data and a new IdGenerator id. It then passes that object with gg.Notification to
 * s.h(context).w.
 */
package unnamed;

import android.content.Context;

import com.xiaomi.mipush.sdk.j;
import com.xiaomi.mipush.sdk.s;
import com.xiaomi.push.gg;
import com.xiaomi.push.gq;
import com.xiaomi.push.hf;

public class PushDataUploader {
    public static void upload(Context context, String pushJson) {
        hf registrationRequest = new hf();
        registrationRequest.c(gq.VRUpload.a_6);
        registrationRequest.b(j.d(context).e());
        registrationRequest.d(context.getPackageName());
        registrationRequest.a("data", pushJson);
        registrationRequest.a(IdGenerator.nextId());
        s.h(context).w(registrationRequest,
                gg.Notification, null);
    }
}
