/*
 * Shows a list of conversation owners in a list view, one row per owner with name and avatar. A
 * new row is inflated and its views cached in a holder stored as the view tag; a reused row gives
 * back its holder. The adapter reads the list it was given, so the row count follows that list's
 * size.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

public class OwnerListAdapter extends BaseAdapter {
    private List<ConversationOCUOwner>          owners;
    private Context                             context;

    public OwnerListAdapter(Context context, List<ConversationOCUOwner> owners){
        this.context = context;
        this.owners = owners;
    }

    @Override
    public int getCount() {
        return owners.size();
    }

    @Override
    public Object getItem(int position) {
        return owners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes when the list shifts.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try{
            final ConversationOCUOwner viewObject = owners.get(position);
            if(convertView == null){
                // holder is a field shared across calls, not a local; it carries only the current
                // row's views during this call.
                holder = new ViewHolder();
                // Inflating with a null parent means the layout root's layout parameters are not
                // applied against a parent.
                convertView = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_star_public_item, null);
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.mx_apps_add_check);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // The check box in this row layout is always hidden here.
            holder.checkBox.setVisibility(View.GONE);
            final ImageLoader imageLoader = ImageLoader.getInstance();
            holder.name.setText(viewObject.getPerson_name());
            // An owner without an avatar URL gets the default avatar, so a reused row does not keep
            // the previous owner's.
            if(viewObject.getAvatar_url() != null){
                imageLoader.displayImage(viewObject.getAvatar_url(), holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            }else{
                imageLoader.displayImage(null, holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            }
        } catch(OutOfMemoryError oom){
            Runtime.getRuntime().gc();
        }catch(Exception e){
            MXLog.e("mx_app_warning",e);
        }
        return convertView;
    }

    private ViewHolder holder;
    private class ViewHolder{
        ImageView avatar;
        TextView   name;
        CheckBox   checkBox;
    }
}
