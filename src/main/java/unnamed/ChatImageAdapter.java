/*
 * Shows chat image and video messages as square thumbnails, each a quarter of the screen width
 * after margins, with a mask over video entries. Rows are recycled through a holder kept in the
 * view tag. Pictures load with Glide from the local thumbnail when present, otherwise from the
 * resolved remote thumbnail URL. If that load fails, the message's adapted URL is loaded into the
 * same view.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.internal.core.imageloader.listener.LoggerRequestListener;

import java.util.List;

public class ChatImageAdapter extends BaseAdapter {
    private Context context;
    private List<ConversationMessage> messages;

    public ChatImageAdapter(Context context, List<ConversationMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // A null message list reports zero rows.
        return (messages == null) ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ImageViewHolder {
        public ImageView thumbnail;
        public ImageView videoMask;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        View view;
        // Child views are inflated and looked up only for a new row; a recycled row reuses the
        // holder stored in its tag, so findViewById is not repeated.
        if (convertView == null) {
            holder = new ImageViewHolder();
            view = View.inflate(context, R.layout.mx_conversation_image, null);
            holder.thumbnail = (ImageView) view.findViewById(R.id.conversation_image_thumbnail);
            holder.videoMask = (ImageView) view.findViewById(R.id.video_mask);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
            view = convertView;
        }
        // Four equal columns after 20 px of margin on each side: a 1080 px wide screen gives (1080
        // - 40) / 4 = 260. The same value is used for width and height, so the cell is square.
        int width = (WindowUtils.getScreenWidth(context) - 20 * 2) / 4;
        ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
        params.width = width;
        params.height = width;
        holder.thumbnail.setLayoutParams(params);

        ConversationMessage message = messages.get(position);
        // Only the "image" and "video" types change the mask visibility: image hides it and video
        // shows it.
        if (TextUtils.equals("image", message.getMessage_type())) {
            holder.videoMask.setVisibility(View.GONE);
        } else if (TextUtils.equals("video", message.getMessage_type())) {
            holder.videoMask.setVisibility(View.VISIBLE);
        }
        String localThumbnail = message.getLocalThumbnail();

        // A blank local thumbnail path falls back to the remote thumbnail URL, resolved first.
        String thumbnail = FileUtils2.isBlank(localThumbnail)
                ? MXUrlUtils.resolveUrl(message.getThumbnail_url()) : localThumbnail;
        RequestBuilder<Bitmap> errorFullRequest = Glide.with(context).asBitmap().load(ImageLoader.checkModel(MXUrlUtils.resolveUrl(message.getAdaptUrl())));
        RequestBuilder<Bitmap> thumbnailRequest = Glide.with(context).asBitmap().load(ImageLoader.checkModel(thumbnail)).listener(new LoggerRequestListener<>("ChatImageAndFile"));
        // The thumbnail request logs its outcome under the given tag; if it fails, Glide runs the
        // adapted-URL request into the same view.
        thumbnailRequest.error(errorFullRequest).into(holder.thumbnail);

        return view;
    }
}
