/*
 * Shows a popup with two choices that set who may use a chat graph, and sends the chosen level to
 * the server. The constructor inflates the layout, closes the popup on a tap of the content or on
 * the menu key, and binds each choice to a click handler. The first choice requests auth type 1
 * and the second auth type 2, each with the graph's source id. requestAuth also sends the session
 * id and source id kept from construction. The popup closes at once, without waiting for the
 * reply. When the reply has code 200, the returned graph goes to GraphMessageSender as a one-item
 * list.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.bean.JavaResponse;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.MXChatMessageGraph;
import com.welbefen.kit.internal.im.bean.MXHttpChatGraphResponse;

import java.util.ArrayList;
import java.util.List;

public class CloudFileAuthPopup extends PopupWindow {

    private View contentView;

    private TextView canViewButton;

    private TextView canEditButton;

    /**
     * Graph whose access is being set; the click lambdas use the same object, passed in through
     * the constructor parameter, and a null graph makes both choices do nothing.
     */
    private MXChatMessageGraph graph;

    /**
     * Sent unchanged with every auth request, together with the graph's own source id and the
     * chosen auth type.
     */
    private String sessionId;

    private String sourceId;

    public CloudFileAuthPopup(final Context mContext, MXChatMessageGraph graph, String sessionId, String sourceId) {
        super(mContext);
        this.graph = graph;
        this.sessionId = sessionId;
        this.sourceId = sourceId;
        // Inflated without a parent, so the popup's size comes only from the WRAP_CONTENT width
        // and height set just below.
        contentView = LayoutInflater.from(mContext).inflate(R.layout.mx_chat_cloud_file_auth_operation_popup_layout, null);
        canViewButton = (TextView) contentView.findViewById(R.id.mx_chat_graph_auth_des_can_view);
        canEditButton = (TextView) contentView.findViewById(R.id.mx_chat_graph_auth_des_can_edit);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        // A non-null background is needed on older platform versions for outside touches and the
        // back key to close a PopupWindow.
        this.setBackgroundDrawable(new BitmapDrawable());
        contentView.setClickable(true);
        // A tap on the content outside the two choices closes the popup, because the choices
        // handle their own clicks before this listener sees them.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The content view must be focusable in touch mode to receive key events, or the menu-key
        // listener below never fires.
        contentView.setFocusableInTouchMode(true);
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Consumes the menu key only while the popup is showing; every other key returns
                // false and passes on.
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        canViewButton.setOnClickListener(V-> onCanViewClick(graph, mContext, V));
        canEditButton.setOnClickListener(V-> onCanEditClick(graph, mContext, V));
    }

    /**
     * Measures the content with a 0 spec, which is the unspecified mode, so callers get its
     * natural height whether or not the popup is showing; returns 0 while no content view is set.
     */
    @Override
    public int getHeight() {
        if (null == contentView) {
            return 0;
        }
        contentView.measure(0, 0);
        return contentView.getMeasuredHeight();
    }

    /**
     * authType is the level chosen in the popup (1 or 2); the base WBViewCallBack handles failure,
     * and success only acts on a non-null reply.
     */
    private void requestAuth(final Context context, String graphSourceId, int authType) {
        new ConversationService().updateChatGraphAuth(graphSourceId, sourceId, sessionId, authType, new WBViewCallBack(context) {
            @Override
            public void failure(MXError mxError) {
                super.failure(mxError);
            }

            @Override
            public void success(Object obj) {
                super.success(obj);
                if (obj != null) {
                    // The answer's data is one graph, which JavaResponse (a list's data) cannot hold.
                    JSONObject javaResponse = (JSONObject) obj;
                    if (javaResponse != null) {
                        // Replies with any code other than 200 stop here, after the base success
                        // handling has run.
                        if (javaResponse.getIntValue("code") == 200) {
                            JSON data = javaResponse.getJSONObject("data");
                            // prepareSendParam takes a list, so the single parsed graph is wrapped
                            // in a new one-item list.
                            List<MXHttpChatGraphResponse> list = new ArrayList<>();
                            list.add(JSON.parseObject(data.toJSONString(), MXHttpChatGraphResponse.class));
                            GraphMessageSender.getInstance().prepareSendParam(context, list, null, null);
                        }
                    }
                }
            }
        });
    }


    /**
     * With a null graph no request is sent and the popup stays open; otherwise it closes right
     * after the request starts.
     */
    private void onCanViewClick(MXChatMessageGraph graph, final Context mContext, View V) {
        if (graph != null) {
            requestAuth(mContext, graph.getSource_id(), 1);
            this.dismiss();
        }
    }

    /**
     * Same flow as the first choice but with auth type 2; a null graph leaves the popup open.
     */
    private void onCanEditClick(MXChatMessageGraph graph, final Context mContext, View V) {
        if (graph != null) {
            requestAuth(mContext, graph.getSource_id(), 2);
            this.dismiss();
        }
    }
}
