/*
 * Lists conversation members for a picker, can highlight a search keyword in each name, and can
 * show a check icon on each row. Callers replace the list with updateItems and set the keyword
 * with filter; neither notifies the view, so the caller must refresh it. In choice mode, ids given
 * to setSelectedIds or setDisabledIds show the disabled icon. Every other person is checked
 * against ConversationAtPersonActivity.selectedPeople, a static list read on each bind.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.contact.ContactPeople;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.im.ConversationAtPersonActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Conversation members: avatar and name (the query highlighted). In choice mode a check icon shows
 * whether the person is picked (ConversationAtPersonActivity.selectedPeople); fixed ids show the
 * disabled icon.
 */
public class ContactPeopleAdapter2 extends BaseAdapter {
    private final Context context;
    private List<ContactPeople> people;
    private boolean checkable;
    /**
     * Person ids as strings; getView compares them with String.valueOf of each person's id.
     */
    private List<String> fixedIds = new ArrayList<>();
    /**
     * Null or empty means names show without a highlight.
     */
    private String keyword;

    public ContactPeopleAdapter2(Context context, List<ContactPeople> people) {
        this.context = context;
        this.people = people;
    }

    public void updateItems(List<ContactPeople> people) {
        this.people = people;
    }

    public void filter(String query) {
        this.keyword = query;
    }

    public void setMultiChoiceMode(boolean multiChoice) {
        this.checkable = multiChoice;
    }

    public void setMultipleChoice(boolean multiChoice) {
        this.checkable = multiChoice;
    }

    public void setSelectedIds(List<String> ids) {
        // Null becomes an empty list so getView can call contains directly; a given list is kept
        // by reference.
        this.fixedIds = ids == null ? new ArrayList<>() : ids;
    }

    /**
     * Fills the same list as setSelectedIds, so these ids are shown as disabled, not as picked.
     */
    public void setDisabledIds(List<String> ids) {
        setSelectedIds(ids);
    }

    @Override
    public int getCount() {
        return people == null ? 0 : people.size();
    }

    @Override
    public Object getItem(int position) {
        return people.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is kept, so the child views are looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_member_select_item_layout, parent, false);
        }
        ImageView avatarView = convertView.findViewById(R.id.avatar);
        TextView nameView = convertView.findViewById(R.id.name);
        ImageView selectIconView = convertView.findViewById(R.id.selectIcon);
        ContactPeople item = people.get(position);

        // A null name becomes empty so the highlight helper and setText get a string.
        String name = item.getPerson_name() == null ? "" : item.getPerson_name();
        String highlighted = TextUtils.isEmpty(keyword) ? null
                : StringUtils2.highlightWithContext(context, new StringBuilder(name), keyword, 0);
        // The helper returns HTML markup; when it returns null or empty, the plain name is shown.
        nameView.setText(TextUtils.isEmpty(highlighted) ? name : Html.fromHtml(highlighted));
        if (item.getAvatar_url() != null) {
            ImageLoader.getInstance().displayImage(item.getAvatar_url(), avatarView, MXKit.getInstance().getAvatarDisplayImageOptions());
        } else {
            Glide.with(context).clear(avatarView);
            avatarView.setImageResource(R.drawable.mx_default_icon_avatar);
        }

        if (!checkable) {
            selectIconView.setVisibility(View.GONE);
            return convertView;
        }
        selectIconView.setVisibility(View.VISIBLE);
        // Fixed ids take precedence, so a person who is in both lists still shows the disabled
        // icon.
        if (fixedIds.contains(String.valueOf(item.getPerson_id()))) {
            selectIconView.setImageResource(R.drawable.mx_icon_checkbox_disable);
        } else {
            // mutate gives this drawable its own state, so the theme color filter doesn't tint
            // other users of the same resource.
            Drawable d = context.getResources().getDrawable(isSelected(item)
                    ? R.drawable.mx_icon_checkbox_selected : R.drawable.mx_icon_checkbox_normal).mutate();
            d.setColorFilter(MXThemeSkinPreferenceUtil.getThemeColor(context), PorterDuff.Mode.SRC_IN);
            selectIconView.setImageDrawable(d);
        }
        return convertView;
    }

    private static boolean isSelected(ContactPeople person) {
        // Matches by person id, not object identity, so another ContactPeople instance for the
        // same person counts as picked; each bind scans the whole list.
        for (ContactPeople selected : ConversationAtPersonActivity.selectedPeople) {
            if (selected.getPerson_id() == person.getPerson_id()) {
                return true;
            }
        }
        return false;
    }
}
