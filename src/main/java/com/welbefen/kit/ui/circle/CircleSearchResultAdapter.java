/*
 * Supplies the rows of the circle search list from a list of CircleSearchResult. Callers fill it
 * with append, replace it with update and empty it with clear, each of which triggers a redraw.
 * getView looks up the sender in the person cache and hides the row when the sender is unknown.
 * Otherwise it binds a bracketed message-type label, the body, the sender's avatar and name, the
 * formatted creation time and the cached group name. Taps on the content text go to the listener
 * given to setContentClicklListener, together with the row's position.
 */
package com.welbefen.kit.ui.circle;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.MessageType;
import com.welbefen.kit.internal.common.bean.GroupPO;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.common.bean.circle.CircleSearchResult;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.cache.MXPersonCacheHolder;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.SpannableTextView;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.DateUtils2;
import unnamed.PreferenceHelper;

public class CircleSearchResultAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Backing rows in display order; getCount, getItem and getItemId all read it by position.
     */
    private List<CircleSearchResult> resultList = new ArrayList<CircleSearchResult>();

    /**
     * Reassigned on every getView call, so it only describes the row currently being bound.
     */
    private ViewHolder holder;

    /**
     * Receives taps on a row's content text. It may be null, in which case such taps do nothing.
     */
    private AdapterView.OnItemClickListener onContentClicklListener;

    private class ViewHolder {

        SpannableTextView content;

        ImageView avatar;

        TextView name;

        TextView createdAt;

        TextView messageType;

        TextView groupName;

        LinearLayout groupNameBackground;

    }

    public CircleSearchResultAdapter(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Adds the rows after those already held, keeping server order across pages.
     */
    public void append(ArrayList<CircleSearchResult> appendList) {
        this.resultList.addAll(appendList);
        notifyDataSetChanged();
    }

    public void clear() {
        resultList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the search result's own id.
        return ((CircleSearchResult) getItem(position)).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CircleSearchResult result = (CircleSearchResult) getItem(position);
        // A new row is inflated only when no view is recycled, and its holder is kept in the
        // view's tag for later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mx_circle_search_result_item, null);
            holder.content = (SpannableTextView) convertView.findViewById(R.id.content);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.createdAt = (TextView) convertView.findViewById(R.id.created_at);
            holder.messageType = (TextView) convertView.findViewById(R.id.message_type);
            holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
            holder.groupNameBackground = (LinearLayout) convertView.findViewById(R.id.layout_group_name_background);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Unknown senders stay in resultList and in getCount, so a hidden row still counts toward
        // the activity's paging thresholds.
        CachePerson person = MXPersonCacheHolder.getInstance().getCachePersonByID(mContext, result.getSender_id());

        // 如果根据ID没有找到对应人员,则不显示
        if (null == person) {
            convertView.setVisibility(View.GONE);
            return convertView;
        } else {
            // A recycled view may have been hidden for an earlier row, so its visibility is set
            // back explicitly.
            convertView.setVisibility(View.VISIBLE);
        }

        // Set on every bind because position is captured; the forwarded call passes a null parent
        // and id 0.
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onContentClicklListener != null) {
                    onContentClicklListener.onItemClick(null, v, position, 0);
                }
            }
        });

        // Types without a case below leave the label empty.
        MessageType type = WBSysUtils.getMessageType(result.getApp_type());

        String appTypeStr = "";
        switch (type) {
            case MESSAGE_TYPE_TEXT:
                appTypeStr = mContext.getResources().getString(R.string.mx_message_type_text);
                break;
            case MESSAGE_TYPE_POLL:
                appTypeStr = mContext.getResources().getString(R.string.mx_message_type_vote);
                break;
            case MESSAGE_TYPE_ACTIVITY:
                appTypeStr = mContext.getResources().getString(R.string.mx_message_type_event);
                break;
            case MESSAGE_TYPE_TASK:
                appTypeStr = mContext.getResources().getString(R.string.mx_message_type_task);
                break;
            case MESSAGE_TYPE_ANNOUCEMENT:
                appTypeStr = mContext.getResources().getString(R.string.mx_message_type_annoucement);
                break;
            default:
                break;
        }

        // Only a non-empty label is bracketed, so the text type shows as "[" plus its string plus
        // "]" and other types show no label.
        if (!TextUtils.isEmpty(appTypeStr)) {
            appTypeStr = "[" + appTypeStr + "]";
        }
        holder.messageType.setText(appTypeStr);

        String messageBody = result.getBody();
        holder.content.setText(messageBody);

        ImageLoader imageLoader = ImageLoader.getInstance();
        if (person.getAvatar_url() != null) {
            imageLoader.displayImage(person.getAvatar_url(), holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            imageLoader.displayImage(null, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
        }
        holder.name.setText(person.getName());
        String createdAtStr = result.getCreated_at();
        // The server's created_at string is parsed to milliseconds and then formatted back to
        // display text.
        long createdAtLong = DateUtils2.parseTimeToMillis(mContext, createdAtStr);
        String formatedDateStr = DateUtils2.formatRelativeMillis(mContext, createdAtLong);
        holder.createdAt.setText(formatedDateStr);

        // Groups are keyed by the group id as a string. A missing group clears the name so that a
        // recycled row shows no stale text.
        GroupPO group = MXCacheManager.getInstance().cachedGroups().get(String.valueOf(result.getGroup_id()));

        if (null != group) {
            holder.groupName.setText(group.getName());
        } else {
            holder.groupName.setText("");
        }

        // isFilter holds whenever the circle manager has a message type set, whatever this row's
        // type. isSigleGroup needs a cached main group and the mx_show_single_circle preference,
        // which is off by default.
        boolean isFilter = MXUIEngine.getInstance().getCircleManager().getMessageType() != null;
        boolean isSigleGroup = (group != null && group.isMain() && PreferenceHelper.getBoolean(mContext, "mx_show_single_circle", false));

        // 特定的消息类型/单个的小组隐藏群组名称显示
        if (isFilter || isSigleGroup) {
            holder.groupNameBackground.setVisibility(View.GONE);
        } else {
            holder.groupNameBackground.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void setContentClicklListener(AdapterView.OnItemClickListener contentClicklListener) {
        this.onContentClicklListener = contentClicklListener;
    }

    /**
     * Replaces every row with listItems under a single notification.
     */
    public void update(ArrayList<CircleSearchResult> listItems) {
        this.resultList.clear();
        this.resultList.addAll(listItems);
        notifyDataSetChanged();
    }

}
