/*
 * Binds a list of official-account owners to grid cells, reusing inflated cells through a view
 * holder kept in the tag. Edit mode is a single flag read while binding, so enterEditMode and
 * exitEditMode redraw every cell to show or hide the delete buttons. Deleting only posts a message
 * to the handler; the adapter never changes its list. Binding errors are caught, so a cell may be
 * returned partly filled.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationOCUOwner;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.utils.logutils.MXLog;

import java.util.List;

/**
 * Grid of subscribed official accounts. Placeholder entries keep their cell but show nothing. In
 * edit mode each account shows a delete button that posts what 0 to the handler, with the public
 * id as a String in obj.
 */
public class OcuGridAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is kept by reference, so changes made through it show after notifyDataSetChanged.
     */
    private List<ConversationOCUOwner> owners;
    private Handler handler;
    private boolean editMode = false;

    public OcuGridAdapter(Context context, List<ConversationOCUOwner> owners) {
        this.context = context;
        this.owners = owners;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void enterEditMode() {
        editMode = true;
        notifyDataSetChanged();
    }

    public void exitEditMode() {
        editMode = false;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return owners == null ? 0 : owners.size();
    }

    @Override
    public Object getItem(int position) {
        return owners.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.mx_cmcontact_public_grid_item, null);
                holder.infoContainer = (RelativeLayout) convertView.findViewById(R.id.app_info_container);
                holder.avatar = (ImageView) convertView.findViewById(R.id.app_avatar_iv);
                holder.name = (TextView) convertView.findViewById(R.id.brand_service_nickname);
                holder.deleteBtn = (ImageView) convertView.findViewById(R.id.del_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ConversationOCUOwner owner = owners.get(position);
            // INVISIBLE keeps the placeholder's space in the grid while GONE drops the delete
            // button. The early return leaves any old name and avatar of a recycled cell hidden.
            if (owner.isPlaceHolder()) {
                holder.infoContainer.setVisibility(View.INVISIBLE);
                holder.deleteBtn.setVisibility(View.GONE);
                return convertView;
            }
            // A recycled cell may last have been a placeholder, so its visibility is set back
            // explicitly.
            holder.infoContainer.setVisibility(View.VISIBLE);
            if (owner.getAvatar_url() != null) {
                ImageLoader.getInstance().displayImage(owner.getAvatar_url(), holder.avatar,
                        MXKit.getInstance().getAvatarDisplayImageOptions());
            } else {
                // The default head also replaces whatever image a recycled cell showed before.
                holder.avatar.setImageResource(R.drawable.mx_brand_default_head);
            }
            holder.name.setText(owner.getPerson_name());
            if (editMode) {
                holder.deleteBtn.setVisibility(View.VISIBLE);
                // Each bind creates a new listener that captures this position's owner, so a
                // recycled cell never deletes the account it showed before.
                holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler is read at click time, so setHandler may come after binding;
                        // with no handler the click does nothing. An id of 42 is posted as obj
                        // "42".
                        if (handler != null) {
                            Message message = handler.obtainMessage(0);
                            message.obj = String.valueOf(owner.getPublic_person_id());
                            handler.sendMessage(message);
                        }
                    }
                });
            } else {
                holder.deleteBtn.setVisibility(View.GONE);
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError a garbage collection is requested and the cell is returned as
            // far as it got.
            Runtime.getRuntime().gc();
        } catch (Exception e) {
            MXLog.e("mx_app_warning", e);
        }
        return convertView;
    }

    private class ViewHolder {
        RelativeLayout infoContainer;
        ImageView avatar;
        TextView name;
        ImageView deleteBtn;
    }
}
