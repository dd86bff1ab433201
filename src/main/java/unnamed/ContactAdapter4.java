/*
 * Shows each conversation owner from a list as a row with an avatar and a name, highlighting the
 * current keyword inside the name. Rows are inflated once and then reused through a ViewHolder
 * kept in the view's tag. Any exception while binding a row is logged and the row is returned as
 * it stands.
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

import java.util.List;

public class ContactAdapter4 extends BaseAdapter {

	private Context context;
	private List<ConversationOCUOwner> owners;
	/**
	 * Search text used to highlight names; setKeyword only stores it, so rows show a new keyword
	 * once they are bound again, for example after notifyDataSetChanged.
	 */
	private String keyword;

	public ContactAdapter4(Context context, List<ConversationOCUOwner> owners, String keyword) {
		this.context = context;
		this.owners = owners;
		this.keyword = keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the list shows zero rows instead of failing.
		return this.owners == null ? 0 : this.owners.size();
	}

	@Override
	public Object getItem(int position) {
		return this.owners == null ? null : this.owners.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Everything that binds a row is inside this try, so a bad owner or view lookup is logged
		// and cannot crash the list.
		try {
			ConversationOCUOwner owner = owners.get(position);
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				// Inflated with a null parent, so the layout's root layout parameters are not
				// applied from the ListView.
				convertView = LayoutInflater.from(context).inflate(R.layout.mx_cmcontact_public_item, null);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.name);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.mx_apps_add_check);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The shared item layout carries a checkbox that this list never uses, so it is hidden
			// on every bind, including on recycled rows.
			holder.checkBox.setVisibility(View.GONE);

			ImageLoader imageLoader = ImageLoader.getInstance();

			String name_color = StringUtils2.highlightWithContext(context,
					new StringBuilder(owner.getPerson_name()),
					keyword, 0);

			// When the highlighter returns nothing, the raw name is shown; otherwise its output is
			// parsed as HTML so the highlight markup is rendered.
			if (TextUtils.isEmpty(name_color)) {
				holder.nameText.setText(owner.getPerson_name());
			} else {
				holder.nameText.setText(Html
						.fromHtml(name_color));
			}
			// Without an avatar URL nothing is loaded, and the default avatar is shown.
			if (owner.getAvatar_url() != null)
				imageLoader.displayImage(owner.getAvatar_url(),
						holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
			else {
				// Cancels any Glide request still attached to this recycled view, so a late load
				// cannot replace the default avatar.
				Glide.with(context).clear(holder.avatar);
				holder.avatar.setImageResource(R.drawable.mx_default_icon_avatar);
			}
		} catch (OutOfMemoryError e) {
			// A garbage collection is requested, and whatever convertView holds at that point is
			// returned.
			Runtime.getRuntime().gc();
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView avatar;
		TextView nameText;
		CheckBox checkBox;
	}
}
