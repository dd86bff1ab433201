package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.circle.TopicsDetailActivity;
import com.welbefen.kit.internal.common.bean.circle.TopicAttachmentPO;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists topic attachments by name. The presence of an OnAttachmentCheckedListener switches each
 * row between check mode and navigation mode. In check mode, tapping a row or its button toggles
 * the attachment's checked flag, updates the button's selected state and notifies the listener.
 * Without a listener, the button is hidden and a tap opens the topic detail screen.
 * getCheckedAttachments collects the flagged items from the same list the rows display.
 */
public class TopicAttachmentAdapter extends BaseAdapter {
	private Context context;
	private int mode;
	private View.OnClickListener clickListener;
	public TopicAttachmentAdapter.OnAttachmentCheckedListener listener;
	private List<TopicAttachmentPO> attachments;
	private Handler handler = null;

	public TopicAttachmentAdapter(Context context, List<TopicAttachmentPO> attachments, int mode) {
		this.context = context;
		this.mode = mode;
		// A null list becomes an empty one, so getCount and getCheckedAttachments work before any
		// data arrives.
		if (attachments == null) {
			this.attachments = new ArrayList<TopicAttachmentPO>();
		} else {
			this.attachments = attachments;
		}
	}

	public void setHandler(final Handler h) {
		this.handler = h;
	}

	/**
	 * Replaces the list without calling notifyDataSetChanged, so callers refresh the view
	 * themselves.
	 */
	public void setAttachments(List<TopicAttachmentPO> attachments) {
		this.attachments = attachments;
	}

	public void setListener(TopicAttachmentAdapter.OnAttachmentCheckedListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns a new list holding the attachments whose checked flag is set, in display order.
	 */
	public List<TopicAttachmentPO> getCheckedAttachments() {
		List<TopicAttachmentPO> checkedAttachments = new ArrayList<TopicAttachmentPO>();
		for (TopicAttachmentPO attachment : attachments) {
			if (attachment.isChecked()) {
				checkedAttachments.add(attachment);
			}
		}
		return checkedAttachments;
	}

	public List<TopicAttachmentPO> getAttachments() {
		return this.attachments;
	}

	@Override
	public int getCount() {
		return attachments.size();
	}

	@Override
	public Object getItem(int position) {
		return attachments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final TopicAttachmentPO attachment = attachments.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mx_message_topic_list_item, null);
			viewHolder.nameText = (TextView) convertView.findViewById(R.id.topic_name);
			viewHolder.checkButton = (ImageButton) convertView.findViewById(R.id.imgbtn_checked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final ViewHolder viewHolder_fin = viewHolder;
		viewHolder.nameText.setText(attachment.getName());
		// The check button is visible exactly when a listener is set, matching the mode the click
		// handler chooses.
		if (listener == null) {
			viewHolder.checkButton.setVisibility(View.GONE);
		} else {
			viewHolder.checkButton.setVisibility(View.VISIBLE);
		}
		// Restores the selected state from the model, so a recycled row shows this attachment's
		// state rather than the previous one's.
		viewHolder.checkButton.setSelected(attachment.isChecked());
		// A new listener is created per call so it captures this position's attachment and holder;
		// the row and the button share it.
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at click time, so setting or clearing it later changes the
				// mode of rows already shown.
				if (listener != null) {
					attachment.setChecked(!attachment.isChecked());
					if (attachment.isChecked()) {
						viewHolder_fin.checkButton.setSelected(true);
						listener.onAttachmentChecked(attachment);
					} else {
						viewHolder_fin.checkButton.setSelected(false);
						listener.onAttachmentChecked(attachment);
					}
				} else {
					// Requires the context to be an Activity because of the cast below. CLEAR_TOP
					// reuses an existing detail screen in the task and removes the activities
					// above it.
					Intent intent = new Intent(context, TopicsDetailActivity.class);
					intent.putExtra("topic_id", attachment.getId());
					intent.putExtra("topic_name", attachment.getName());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					((Activity) context).startActivity(intent);
				}
			}

		};
		viewHolder.checkButton.setOnClickListener(clickListener);
		convertView.setOnClickListener(clickListener);


		return convertView;
	}

	class ViewHolder {
		TextView nameText;
		ImageButton checkButton;
	}

	/**
	 * Called after each toggle, with the attachment's checked flag already updated.
	 */
	public interface OnAttachmentCheckedListener {

		void onAttachmentChecked(TopicAttachmentPO attachment);


	}
}
