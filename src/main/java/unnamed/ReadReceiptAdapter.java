/*
 * Supplies list rows for ConversationMessageReadDetailInfo entries, each row showing the entry's
 * avatar image and user name; row views are recycled with a ViewHolder stored as the view's tag.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessageReadDetailInfo;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.List;

public class ReadReceiptAdapter extends BaseAdapter {
  
  private Context context;

  private List<ConversationMessageReadDetailInfo> items;
  
  public ReadReceiptAdapter(Context context, List<ConversationMessageReadDetailInfo> items) {
    this.context = context;
    this.items = items;
  }

  @Override
  public int getCount() {
    // A null list is treated as empty.
    return items == null ? 0 : items.size();
  }
  
  @Override
  public Object getItem(int position) {
    return items == null ? null : items.get(position);
  }
  
  @Override
  public long getItemId(int position) {
    // The position doubles as the row id, so ids change when the list is reordered.
    return position;
  }
  
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    
    // Rows are inflated and their child views looked up only for a fresh view; a recycled view
    // brings its holder in the tag.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = View.inflate(context, R.layout.item_layout_message_receipt_details, null);
      holder.avatar = (ImageView) convertView.findViewById(R.id.iv_message_receipt_user_avatar);
      holder.username = (TextView) convertView.findViewById(R.id.tv_message_receipt_username);
      holder.keyword = (TextView) convertView.findViewById(R.id.tv_message_receipt_keyword);
      holder.time = (TextView) convertView.findViewById(R.id.tv_message_receipt_time);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    
    ConversationMessageReadDetailInfo detail = items.get(position);
    ImageLoader.getInstance().displayImage(detail.getAvatarUrl(), holder.avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
    holder.username.setText(detail.getUserName());
    holder.keyword.setText(detail.getKeyword());
    holder.time.setText(detail.getTime());
    // Keyword and time are filled but hidden on every bind, so only avatar and name show; setting
    // visibility each time also covers recycled rows.
    holder.keyword.setVisibility(View.GONE);
    holder.time.setVisibility(View.GONE);
    
    return convertView;
  }
  
  /**
   * Caches a row's child views so findViewById runs once per inflated row.
   */
  class ViewHolder {
    
    ImageView avatar;
    
    TextView username;
    
    TextView keyword;
    
    TextView time;
  }
  
}
