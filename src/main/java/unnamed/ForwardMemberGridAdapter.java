/*
 * Adapts a list of cached persons to a grid. Each cell is inflated once and then reused, and is
 * filled with the person's name and an avatar loaded from the resolved URL with the kit's avatar
 * display options.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.cache.CachePerson;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

/**
 * The people a forward goes to, one cell each with avatar and name.
 */
public class ForwardMemberGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<CachePerson> persons;

    public ForwardMemberGridAdapter(Context context, List<CachePerson> persons) {
        this.context = context;
        this.persons = persons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getItem and getView index the list directly, so they are
        // only reached while getCount is above 0.
        return persons == null ? 0 : persons.size();
    }

    @Override
    public Object getItem(int position) {
        return persons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mx_forward_member_item, parent, false);
        }
        CachePerson person = persons.get(position);
        ((TextView) convertView.findViewById(R.id.member_name)).setText(person.getName());
        ImageView avatar = convertView.findViewById(R.id.member_avatar);
        // The avatar URL goes through MXUrlUtils.resolveUrl before loading, and every cell uses
        // the kit's avatar display options.
        ImageLoader.getInstance().displayImage(MXUrlUtils.resolveUrl(person.getAvatar_url()), avatar,
                MXKit.getInstance().getAvatarDisplayImageOptions());
        return convertView;
    }
}
