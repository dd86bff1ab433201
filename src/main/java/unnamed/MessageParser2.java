/*
 * Turns a push Intent into zero or more BaseMode messages by asking each parser registered in
 * StatisticsConfig, in order; subclasses supply parseMessage for one message type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.heytap.msp.push.mode.BaseMode;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageParser2 implements MessageParser3 {
    /**
     * 实现Message解析
     */

    protected abstract BaseMode parseMessage(Intent intents, int msgType);

    /**
     * Returns null for a null intent, but an empty list when no parser yields a result. If the
     * type extra is missing or does not decode to an integer, the type falls back to 4096 and
     * parsing still goes on. Null parsers are skipped, and null results are dropped.
     */
    public static List<BaseMode> parseMessages(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }

        int msgType;
        try {
            msgType = Integer.parseInt(StringDecoder.decode(intent.getStringExtra("type")));
        } catch (Exception e) {
            msgType = 4096;
            Logger4.error("MessageParser--getMessageByIntent--Exception:" + e.getMessage());
        }
        Logger4.debug("MessageParser--getMessageByIntent--type:" + msgType);

        List<BaseMode> baseModes = new ArrayList<>();
        for (MessageParser3 item : StatisticsConfig.getInstance().getParsers()) {
            if (item == null) {
                continue;
            }
            BaseMode result = item.parse(context, msgType, intent);
            if (result != null) {
                baseModes.add(result);
            }
        }
        return baseModes;
    }


}
