package com.welbefen.kit;

import android.net.Uri;
import android.os.Bundle;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.plugin.android.video.Utils;
import com.welbefen.kit.plugin.android.video.services.JoinMeetingServices;
import com.welbefen.kit.ui.RootActivity;
import com.welbefen.kit.utils.logutils.MXLog;
import com.norbetix.sdk.sdk.bean.CurrentUserParam;

/**
 * Deep-link entry that joins a meeting from a room_id query parameter, after checking that a user
 * is logged in.
 */
public class RouterActivity extends RootActivity {
    /**
     * 返回mCodeString中以_key开头的参数的值
     *
     * @param mCodeString
     * @param _key
     * @return
     */
    private String parseExtParamStringValue(String mCodeString, String _key) {
        // Example: "a=1&room_id=42" gives "42". The first pair that starts with the key wins, so
        // "room_idx=9" would also match. Returns null when no pair matches, and "" when the matched
        // pair has no value or no "=".
        String[] strings = mCodeString.split("&");
        String[] _values = null;
        String _value = null;
        for (String _string : strings) {
            if (_string.startsWith(_key)) {
                _values = _string.split("=", -1);
                _value = _values.length > 1 ? _values[1] : "";
                break;
            }
        }
        return _value;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MXAPI mxapi = MXAPI.getInstance(this);
        // With no logged-in user, it opens the login page and closes this screen.
        if(mxapi.currentUser() == null){
            MXKit.getInstance().openLoginPage(this);
            this.finish();
            return;
        }
        CurrentUserParam currentUserParam = Utils.convertMeetCurrentUser(-1);
        Uri uri = getIntent().getData();
        // Without data it returns without calling finish.
        if (uri == null) return;
        String query = uri.getQuery();
        MXLog.log("mxvideo", "[RouterActivity] uri {}", query);
        // The activity finishes only on this path. room_id can still be null here.
        if (query != null && query.contains("room_id")) {
            String room_id  = parseExtParamStringValue(query, "room_id");
            String router_api = Utils.getMeetingServer(this);
            JoinMeetingServices.getInstance().joinMeeting(RouterActivity.this, router_api, room_id, currentUserParam);
            this.finish();
        }
    }
}
