/*
 * Turns one JSON object into an MXCardDataNode. The inherited populateNode fills the shared fields
 * first, then this parser reads the status, the ids, the streaming strings, the content, the
 * issues, both votes, the expiry and the device id. A null JSON object gives null. Missing keys
 * leave string fields null and make fastjson's getIntValue, getLongValue and getBooleanValue
 * return 0 or false.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.internal.card.node.MXCardDataNode;
import com.welbefen.kit.internal.card.node.MXCardNode;
import com.welbefen.kit.internal.card.node.ParagraphNode;

import java.util.ArrayList;
import java.util.List;

public class CardDataNodeParser extends CardNodeParser {
    @Nullable
    @Override
    public MXCardNode parseNode(Context context, ResourceRegistry resourceRegistry, CardData cardData, ParagraphNode parent, JSONObject json) {
        if (json == null) {
            return null;
        }
        MXCardDataNode node = new MXCardDataNode();
        // populateNode runs before the node-specific setters below.
        populateNode(node, json, cardData);
        String status = json.getString("status");
        node.setStatus(status);
        node.setCreatorId(json.getIntValue("creatorId"));
        node.setMessageId(json.getIntValue("messageId"));
        String sse = json.getString("sse");
        String placeHolder = json.getString("placeholder");
        String stop = json.getString("stop");
        node.setSse(sse);
        node.setStop(stop);
        node.setPlaceholder(placeHolder);
        node.setContent(json.getString("content"));
        node.setRebuild(json.getString("rebuild"));

        node.setIssue(json.getString("issue"));
        JSONArray issues = json.getJSONArray("issues");
        // Without an issues array, setIssueValues is never called, which differs from an empty
        // array, which gives an empty list.
        if (issues != null){
            List<String> values = new ArrayList<>();
            for(int i = 0; i<issues.size(); i++) {
                // Null entries are dropped, so ["a", null, "b"] yields ["a", "b"].
                String out = issues.getString(i);
                if (out != null){
                    values.add(out);
                }
            }
            node.setIssueValues(values);
        }
        // Upvote and downvote are parsed the same way. A missing object leaves that vote unset,
        // and a present object with no active key gives active false.
        JSONObject upvote = json.getJSONObject("upvote");
        if (upvote != null){
            boolean active = upvote.getBooleanValue("active");
            String url = upvote.getString("url");
            MXCardDataNode.Vote vote = new MXCardDataNode.Vote();
            vote.setActive(active);
            vote.setUrl(url);
            node.setUpvote(vote);
        }
        JSONObject downVote = json.getJSONObject("downvote");
        if (downVote != null){
            boolean active = downVote.getBooleanValue("active");
            String url = downVote.getString("url");
            MXCardDataNode.Vote vote = new MXCardDataNode.Vote();
            vote.setActive(active);
            vote.setUrl(url);
            node.setDownvote(vote);
        }
        // A missing expireAt reads as 0.
        node.setExpireAt(json.getLongValue("expireAt"));
        node.setDeviceUuid(json.getString("deviceUuid"));
        return node;
    }
}
