/*
 * Builds the chat bubble for a location message from a JSON content string, showing a snapshot
 * image decoded from base64, a title from the location name and an optional address line. Content
 * that fails to parse is logged and produces a null view instead of a bubble. Tapping the bubble
 * marks the message at that position as read and passes the raw content to ChatMessageUtils to
 * open the location. The plugin creates no outgoing messages and returns no view for template
 * messages.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.utils.logutils.MXLog;

import unnamed.ChatMessageUtils;

public class MapLocationPlugin extends MXChatPlugin {

	@Override
	public View getPluginView(final Context context, final String content, final int position) {
		View view = null;
		JSONObject mapInfoJsonObject = null;
		try {
			// A parse failure is logged and leaves mapInfoJsonObject null, so the method returns
			// null.
			mapInfoJsonObject = JSON.parseObject(content);
		} catch (Exception e) {
			MXLog.e("mx_app_warning", e);
		}

		if (mapInfoJsonObject != null) {
			// Inflated without a parent, so the host decides how the bubble is attached and sized.
			view = LayoutInflater.from(context).inflate(R.layout.mx_chat_map_view, null);
			TextView locationTitle = (TextView) view.findViewById(R.id.locaton_title);
			TextView smallTitle = (TextView) view.findViewById(R.id.small_title);
			ImageView locationImage = (ImageView) view.findViewById(R.id.location_image);
			String locationName = mapInfoJsonObject.getString("MXLocationName");
			String locationAddress = mapInfoJsonObject.getString("MXLocationAddress");
			String locationImageString = mapInfoJsonObject.getString("MXLocationImage");
			Double latitude = mapInfoJsonObject.getDouble("MXLatitude");
			Double longitude = mapInfoJsonObject.getDouble("MXLongitude");
			// When the content has no image string, the mx_msg_state_fail_resend drawable is shown
			// in its place.
			if (locationImageString == null) {
				locationImage
						.setImageDrawable(context.getResources().getDrawable(R.drawable.mx_msg_state_fail_resend));
			} else {
				Bitmap bitmap = base64ToBitmap(locationImageString);
				locationImage.setImageBitmap(bitmap);
			}

			// With an address, the title uses mx_map_left_padding on the left and
			// mx_map_has_small_bottom below, and the address fills the small title. Without one,
			// the title uses mx_map_bottom on the left and below, and the small title is hidden.
			if (locationAddress != null) {
				locationTitle.setVisibility(View.VISIBLE);
				locationTitle.setPadding((int) context.getResources().getDimension(R.dimen.mx_map_left_padding), 0, 0,
						(int) context.getResources().getDimension(R.dimen.mx_map_has_small_bottom));
				smallTitle.setVisibility(View.VISIBLE);
				// "&nbsp;" entities in the name are shown as plain spaces.
				if (locationName.contains("&nbsp;")) {
					locationTitle.setText(locationName.replace("&nbsp;", " "));
				} else {
					locationTitle.setText(locationName);
				}
				smallTitle.setText(locationAddress);
			} else {
				locationTitle.setVisibility(View.VISIBLE);
				locationTitle.setPadding((int) context.getResources().getDimension(R.dimen.mx_map_bottom), 0, 0,
						(int) context.getResources().getDimension(R.dimen.mx_map_bottom));
				smallTitle.setVisibility(View.GONE);
				if (locationName.contains("&nbsp;")) {
					locationTitle.setText(locationName.replace("&nbsp;", " "));
				} else {
					locationTitle.setText(locationName);
				}
			}

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The message is marked read before the location is opened, using the same
					// position the bubble was built for.
					markReadMessage(context, position);
					ChatMessageUtils.openLocationMessage(context, content, position);
				}
			});
		}
		return view;
	}

	@Override
	public void createPluginMessage(Context context, MXChatPluginMessageSender sender) {

	}

	/**
	 * Uses Base64.DEFAULT, which throws IllegalArgumentException on badly padded input.
	 * BitmapFactory returns null when the bytes are not an image, and setting a null bitmap leaves
	 * the ImageView empty.
	 */
	public static Bitmap base64ToBitmap(String base64Data) {
		byte[] bytes = Base64.decode(base64Data, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Override
	public View getPluginMessageView(Context context, String templateId, int senderType, ConversationMessage message, int position) {
		return null;
	}
}
