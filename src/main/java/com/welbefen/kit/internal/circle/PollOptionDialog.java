/*
 * Shows a dialog that lists the given strings as tappable rows and passes the tapped string to an
 * OptionSelectListener. When the dialog is created, buildOptionViews inflates the layout and fills
 * a vertical container inside its ScrollView with one text row and one divider for each option.
 * attachClickListeners then walks that container's children. The listener receives the dialog
 * itself, and a tap does not dismiss the dialog, so closing it is left to the listener.
 */
package com.welbefen.kit.internal.circle;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.welbefen.kit.R;
import com.welbefen.kit.ui.widget.MXVariableTextView;

import java.util.List;

public class PollOptionDialog extends Dialog {
	/**
	 * These sizes go straight to LayoutParams and setPadding, which take pixels. They are static
	 * and shared by every instance.
	 */
	private static int maxListHeight = 500;
	private static int itemHeight = 100;
	private static int dividerHeight = 2;
	private static int optionTextSize = 20;
	private static int optionPaddingLeft = 40;
	/**
	 * A list with more options than this gets the fixed maxListHeight. For example, 6 options cap
	 * the ScrollView at 500 pixels, while 5 options (5 × 102 = 510 pixels of rows and dividers)
	 * keep the layout's own height.
	 */
	private static int scrollThreshold = 5;
	private static String dividerColor = "#e6e6e6";

	private Context context;
	private OptionSelectListener listener;
	private List<String> options;
	private String title;
	private LinearLayout optionContainer;

	public PollOptionDialog(Context context, String title, List<String> options, OptionSelectListener listener) {
		super(context);
		this.context = context;
		this.title = title;
		this.options = options;
		this.listener = listener;
	}

	public PollOptionDialog(Context context, int theme, String title, List<String> options, OptionSelectListener listener) {
		super(context, theme);
		this.context = context;
		this.title = title;
		this.options = options;
		this.listener = listener;
	}

	protected PollOptionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, String title, List<String> options, OptionSelectListener listener) {
		super(context, cancelable, cancelListener);
		this.context = context;
		this.title = title;
		this.options = options;
		this.listener = listener;
	}

	public interface OptionSelectListener {
		void onOptionSelected(PollOptionDialog dialog, String option);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters here: attachClickListeners reads optionContainer's children, which exist
		// only after buildOptionViews has run.
		buildOptionViews();
		attachClickListeners();
	}

	private void buildOptionViews() {
		setContentView(R.layout.mx_circle_new_poll_select_num);
		this.setTitle(title);
		ScrollView optionsRoot = (ScrollView) findViewById(R.id.mx_dialog_options);
		// A ScrollView accepts only one direct child, so anything the layout put in it is cleared
		// before the container is added.
		optionsRoot.removeAllViews();
		optionContainer = new LinearLayout(context);
		optionsRoot.addView(optionContainer);
		optionContainer.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams scrollParams = optionsRoot.getLayoutParams();
		if (options.size() > scrollThreshold) {
			scrollParams.height = maxListHeight;
			optionsRoot.setLayoutParams(scrollParams);
		}

		for (String option : options) {
			MXVariableTextView optionView = new MXVariableTextView(context);
			View divider = new View(context);
			divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerHeight));
			divider.setBackgroundColor(Color.parseColor(dividerColor));
			optionView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
			// The tag carries the option text back to the click handler. Dividers get no tag.
			optionView.setTag(option);
			optionView.setGravity(Gravity.CENTER_VERTICAL);
			optionView.setText(option);
			optionView.setTextSize(optionTextSize);
			optionView.setPadding(optionPaddingLeft, 0, 0, 0);
			optionContainer.addView(optionView);
			optionContainer.addView(divider);
		}
	}

	private void attachClickListeners() {
		int optionCount = optionContainer.getChildCount();
		// Dividers are children too and get a listener, but their tag is null, so the check below
		// makes taps on them do nothing.
		for (int i = 0; i < optionCount; i++) {
			optionContainer.getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					String value = (String) view.getTag();
					if (value != null) {
						listener.onOptionSelected(PollOptionDialog.this, value);
					}
				}
			});
		}
	}
}
