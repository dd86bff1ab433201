/*
 * Renders a location message as a card with a fixed location icon, the place name as title and the
 * address as subtitle. Tapping the card opens LocationShowActivity with the coordinates, name,
 * address, image string and message id packed into a LocationData extra. When the message has no
 * JSON content, only the icon is set; no text or click handler is attached.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.ui.chat.LocationShowActivity;

public class LocationCardRenderer extends BaseCardItem {
   @Override
   public int getLayoutResId() {
      return R.layout.include_combine_forward_list_item_sub_type_common;
   }

   @Override
   public void bindView(View view, ItemData2 itemData) {
      // The view's context is kept so the click listener can start the activity from it later.
      final Context context = view.getContext();
      ((ImageView)view.findViewById(R.id.iv_plugin_thumb)).setImageResource(R.drawable.mx_icon_message_forward_location);
      JSONObject content = itemData.getMessageItem().getContentJson();
      if (content != null) {
         // A missing MXLatitude or MXLongitude reads as 0.
         final double latitude = content.getDoubleValue("MXLatitude");
         final double longitude = content.getDoubleValue("MXLongitude");
         final String name = content.getString("MXLocationName");
         final String address = content.getString("MXLocationAddress");
         final String image = content.getString("MXLocationImage");
         // All values are read once at bind time and captured by the listener, so the activity
         // receives the content as it was when the view was bound.
         final int messageId = itemData.getMessageItem().getMessage().getMessage_id();
         ((TextView)view.findViewById(R.id.tv_title)).setText(name);
         ((TextView)view.findViewById(R.id.tv_sub_title)).setText(address);
         view.findViewById(R.id.rl_plugin_content_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
               Intent intent = new Intent(context, LocationShowActivity.class);
               LocationData locationData = new LocationData();
               locationData.latitude = latitude;
               locationData.longitude = longitude;
               locationData.name = name;
               locationData.address = address;
               locationData.base64Img = image;
               locationData.msgId = messageId;
               intent.putExtra("intent_params", locationData);
               context.startActivity(intent);
            }
         });
      }

   }
}
