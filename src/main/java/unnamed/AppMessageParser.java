/*
 * Summarizes an app_message conversation message for display. The body text is parsed as a JSON
 * object and its "content" string becomes the body, and the title is always empty.
 */
package unnamed;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

public class AppMessageParser implements MessageSummaryProvider {


    public AppMessageParser(){
    }

    @Override
    public String[] getDisplayTexts(Context ctx,ConversationMessage msg){
        String mDisplayTitle_text = "";
        String mDisplayBody_text = msg.getBody_text();
        try{
            JSONObject jsonObject = JSON.parseObject(mDisplayBody_text);
            mDisplayTitle_text = "";
            mDisplayBody_text = jsonObject.getString("content");
        }catch(Exception e){
            // Any parse failure, such as a body that is not a JSON object, blanks both texts
            // instead of showing the raw body.
            mDisplayTitle_text = "";
            mDisplayBody_text = "";
        }
        return new String[]{mDisplayTitle_text,mDisplayBody_text};
    }


    @Override
    public String getType() {
        return "app_message";
    }

}
