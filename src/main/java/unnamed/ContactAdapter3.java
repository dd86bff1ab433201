/*
 * Binds ConversationOCUOwner entries to list rows, each showing the owner's name with the keyword
 * highlighted, an avatar and a subscribed label. getView reuses rows through a ViewHolder kept as
 * the view's tag, and it reads the keyword and the checked-state map at each bind, so changes made
 * through the setters show on the next bind.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactAdapter3 extends BaseAdapter {
  private Context context;
    private List<ConversationOCUOwner> owners;
    private String keyword;
    /**
     * Keyed by the owner's public person id, not by row position; a true value marks that owner's
     * row as subscribed.
     */
    private Map<Integer, Boolean> checkedStates=new HashMap<Integer,Boolean>();

    class ViewHolder {
        ImageView avatar;
        TextView nameView;
        CheckBox checkBox;
        TextView subscribedLabel;

    }

    public ContactAdapter3(Context context, List<ConversationOCUOwner> owners,String keyword) {
        this.context = context;
        this.owners = owners;
        this.keyword = keyword;
    }

    public void setKeyword(String keyword){
        this.keyword = keyword;
    }

    /**
     * A null map is replaced by an empty one, so the lookup in getView never dereferences null. A
     * non-null map is kept by reference, so later changes the caller makes to it show on the next
     * bind.
     */
    public void setCheckedStates(Map<Integer, Boolean> states){
        if(states != null){
            this.checkedStates = states;
        }else{
            this.checkedStates = new HashMap<Integer,Boolean>();
        }
    }

    public int getCount() {
        return owners == null ? 0 : owners.size();
    }

    public Object getItem(int i) {
        return owners == null ? null : owners.get(i);
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        try {
            ViewHolder holder;
            ConversationOCUOwner owner = owners.get(i);
            if (view == null ) {
              holder = new ViewHolder();
              // A row is inflated only when the list passes no view to recycle. The holder is then
              // stored as the tag so that the else branch can recover it.
              view = LayoutInflater.from(this.context).inflate(R.layout.mx_cmcontact_public_item, null);
              holder.avatar = (ImageView) view.findViewById(R.id.avatar);
              holder.nameView = (TextView)view.findViewById(R.id.name);
              holder.checkBox = (CheckBox)view.findViewById(R.id.mx_apps_add_check);
              holder.subscribedLabel = (TextView) view.findViewById(R.id.subscribed_label);
              view.setTag(holder);
            }else{

              holder = (ViewHolder)view.getTag();
            }
            // The checkbox is hidden on every bind, for both new and recycled rows.
            holder.checkBox.setVisibility(View.GONE);
            ImageLoader imageLoader = ImageLoader.getInstance();

            String name = owner.getPerson_name();
            // A null name throws here; the Exception handler below logs it, and the row's views
            // are not updated for this owner.
            StringBuilder stringBuilder = new StringBuilder(name);
            String nameVal = StringUtils2.highlightWithContext(context, stringBuilder, keyword, 0);
            // An empty highlight result falls back to the plain name; any other result is parsed
            // as HTML.
            if (TextUtils.isEmpty(nameVal)) {
                holder.nameView.setText(owner.getPerson_name());
            } else {
                holder.nameView.setText(Html.fromHtml(nameVal));
            }

            String avatar = owner.getAvatar_url();
            if(owner.getAvatar_url()!=null) {
                imageLoader.displayImage(avatar, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());

            } else {
                // A recycled view may still hold a previous avatar or a pending Glide request, so
                // both are cleared before the default icon is set.
                Glide.with(context).clear(holder.avatar);
                holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
            }

            Boolean state = this.checkedStates.get(owner.getPublic_person_id());
            // A missing entry counts the same as false and hides the label.
            if(state != null && state){ // 已订阅
                holder.subscribedLabel.setVisibility(View.VISIBLE);
            }else{
                holder.subscribedLabel.setVisibility(View.GONE);
            }
        }catch(final OutOfMemoryError e){
            // On OutOfMemoryError a GC is requested and the view is still returned, possibly only
            // partly bound.
            Runtime.getRuntime().gc();
        }catch(Exception e){
            MXLog.e("mx_app_warning",e);
        }


        return view;
    }
}
