/*
 * Removes the "score_info" key from the given message's b_6 map in place and returns that same
 * message; a null message or map passes through unchanged.
 */
package unnamed;

import java.util.Map;

public class PushScoreCleaner {
    public static com.xiaomi.push.gt removeScoreInfo(com.xiaomi.push.gt miPushMessage){
        if(miPushMessage!=null){
            Map<String, String> extras = miPushMessage.b_6;
            if(extras!=null){
                extras.remove("score_info");
            }
        }
        return miPushMessage;
    }

}
