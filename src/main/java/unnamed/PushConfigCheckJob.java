/*
 * Job with id "2" that builds a check object from two stored config values and hands it, inside an
 * hf message, to s.h(context).w. run reads the values from PushSettings through PushConfigReader
 * under gm.MISC_CONFIG and gm.PLUGIN_CONFIG, logs the object, and passes gg.Notification and null
 * along with the message.
 */
package unnamed;

import android.content.Context;

import com.xiaomi.mipush.sdk.s;
import com.xiaomi.push.b0;
import com.xiaomi.push.gg;
import com.xiaomi.push.gm;
import com.xiaomi.push.gq;
import com.xiaomi.push.gy;
import com.xiaomi.push.hf;

public class PushConfigCheckJob extends JobBase {

    private Context context;

    private boolean disabled = false;

    public PushConfigCheckJob(Context context){

        this.context = context;
    }

    @Override
    public String getJobId() {
        return "2";
    }

    @Override
    public void run() {
        PushSettings preferenceManager = PushSettings.getInstance(context);
        gy checkConfig = new gy();
        // When disabled is set, both values are 0 and no settings are read.
        if(disabled) {
            checkConfig.a(0);
            checkConfig.b(0);
        } else {
            checkConfig.a(
                    PushConfigReader.read(preferenceManager, gm.MISC_CONFIG));
            checkConfig.b(
                    PushConfigReader.read(preferenceManager,
                                         gm.PLUGIN_CONFIG));
        }
        hf message = new hf("-1",false);
        message.c(
                gq.DailyCheckClientConfig.
                        a_6);
        message.a(b0.f(
                checkConfig));
        ErrorLogger.log("OcVersionCheckJob", "-->check version: checkMessage=" , checkConfig);
        s.h(context).w(message, gg.Notification, null);
    }
}
