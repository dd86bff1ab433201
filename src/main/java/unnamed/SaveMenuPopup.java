/*
 * Shows a popup with four save options and reports the tapped one as an index: text 0, photo 1,
 * video 2, file 3. Each tap notifies the listener, if one is set, then dismisses the popup. The
 * popup sizes to its content, takes focus and accepts touches outside itself.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.welbefen.kit.R;

public class SaveMenuPopup extends PopupWindow {

	private Context context;
	private OnSaveSelectedListener listener;

	private View contentView = null;

	public SaveMenuPopup(Context context) {
		super(context);
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.safe_deposit_box_top_right_menu, null);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setTouchable(true);

		setBackgroundDrawable(new BitmapDrawable());

		bindClicks();
	}

	private void bindClicks() {
		LinearLayout btnText = (LinearLayout) contentView.findViewById(R.id.btn_save_text);
		btnText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchSelection(0);
				dismiss();
			}
		});

		LinearLayout btnPic = (LinearLayout) contentView.findViewById(R.id.btn_save_photo);
		btnPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchSelection(1);
				dismiss();
			}
		});

		LinearLayout btnVideo = (LinearLayout) contentView.findViewById(R.id.btn_save_video);
		btnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchSelection(2);
				dismiss();
			}
		});

		LinearLayout btnFile = (LinearLayout) contentView.findViewById(R.id.btn_save_file);
		btnFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dispatchSelection(3);
				dismiss();
			}
		});
	}

	/**
	 * Without a listener, a tap only dismisses the popup.
	 */
	private void dispatchSelection(int index) {
		if (listener != null)
			listener.onSelected(index);
	}

	/**
	 * Can be set after construction, since each click reads the listener at the moment it happens.
	 */
	public void setListener(OnSaveSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the index of the tapped option, from 0 to 3.
	 */
	public  interface OnSaveSelectedListener {
		void onSelected(int index);
	}
}
