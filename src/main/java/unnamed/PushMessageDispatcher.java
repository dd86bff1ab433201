/*
 * Routes a push message, given as JSON, to the first handler whose type equals the message's type
 * field. Nine handlers are registered in a fixed order at construction. getInstance lazily builds
 * one shared dispatcher under a lock, though the constructor is also public.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDispatcher {
    private static PushMessageDispatcher instance;
    private static Object lock = new Object();
    private List<MessageHandler>        handlers = new ArrayList<MessageHandler>();
    public interface FinishCallback{
        void onFinish();
    }
    public PushMessageDispatcher(){
        handlers.add(new ConversationMessageHandler());
        handlers.add(new SyncMessageHandler());
        handlers.add(new NoticeHandler());
        handlers.add(new ResetTokenMessageHandler());
        handlers.add(new CalendarHandler());
        handlers.add(new ReportHandler());
        handlers.add(new RevokeMessageHandler());
        handlers.add(new MeetingHandler());
        handlers.add(new SyncObjectMessageHandler());
    }

    public static PushMessageDispatcher getInstance(){
        synchronized(lock){
            if(instance == null){
                instance = new PushMessageDispatcher();
            }
        }
        return instance;
    }

    public boolean dispatch(Context context,JSONObject message,FinishCallback callback){
        for(MessageHandler handler:handlers){
            // The type is read and logged once per handler tried, so a message matching the third
            // handler is logged three times.
            String messageType = message.getString("type");
            MXLog.log("mxmessage","[push] [handleMessage]messageType  is {}",messageType);
            if(handler.getType().equals(messageType)){
                handler.handleMessage(context,message,callback);
                // Only the first matching handler runs. True means the message was taken; false
                // means no handler matched and the callback was never passed on.
                return true;
            }
        }
        return false;
    }
}
