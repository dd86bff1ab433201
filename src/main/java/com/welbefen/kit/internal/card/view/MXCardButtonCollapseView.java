/*
 * Renders a card button as a horizontal row holding an optional icon and a label with a tinted
 * down-arrow; tapping it opens a bottom action sheet listing the options found in the node's extra
 * data. setButtonNode builds the children, works out font size and text, border and background
 * colors, and installs a state-list background. A click goes through showPanel to
 * showCollapseDialog, which fills a RecyclerView through OptionAdapter. Picking an option
 * dismisses the sheet, may launch the option's URL, and then reports the click to the renderer. A
 * cached JSON entry keyed by card id, action type and button id marks a pending action: while it
 * exists the button shows a spinning loading icon and stays disabled, and reportCardClick removes
 * the entry when the action call succeeds or fails.
 */
package com.welbefen.kit.internal.card.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.welbefen.kit.R;
import com.welbefen.kit.api.callback.MXCommonCallBack;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.card.node.ButtonProExtra;
import com.welbefen.kit.internal.card.node.ButtonProHeader;
import com.welbefen.kit.internal.card.node.ButtonProOption;
import com.welbefen.kit.internal.card.node.MXCardButtonProNode;
import com.welbefen.kit.internal.common.util.WindowUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import unnamed.ActionSheetDialog;
import unnamed.CardMessageCache;
import unnamed.CardNodeRenderer;
import unnamed.EmojiUtils;
import unnamed.ImageUtil;

public class MXCardButtonCollapseView extends LinearLayout {

	/**
	 * Kept in dp and converted to pixels with dip2px at each use, so the radius and the icon size
	 * follow the screen density.
	 */
	private final float cornerRadiusDp = 4f;
	private final int iconSizeDp = 15;

	/**
	 * The node last passed to setButtonNode; refreshIcon reads its icon, and showLoading and
	 * refreshIcon do nothing while it is null.
	 */
	private MXCardButtonProNode buttonNode;
	/**
	 * Created in setButtonNode and reused by showLoading and refreshIcon, which swap its image
	 * between the spinner and the node's own icon.
	 */
	private ImageView iconView;

	public MXCardButtonCollapseView( Context context ) {
		this( context, null );
	}

	public MXCardButtonCollapseView( Context context, @Nullable AttributeSet attrs ) {
		this( context, attrs, 0 );
	}

	public MXCardButtonCollapseView( Context context, @Nullable AttributeSet attrs, int defStyleAttr ) {
		super( context, attrs, defStyleAttr );
		setOrientation( HORIZONTAL );
	}

	/**
	 * Builds the button from btnNode in a fixed order: icon, then label and arrow, click listener,
	 * font size, colors, background and finally the loading and enabled state. All steps after the
	 * icon need the node's extra data.
	 */
	public void setButtonNode( CardNodeRenderer messageRender, String baseUrl, String cardId, MXCardButtonProNode btnNode ) {
		this.buttonNode = btnNode;
		boolean isDisabled = btnNode.isDisabled();
		final String btnId = btnNode.getId();
		final String btnActionType = btnNode.getType();
		//find icon
		iconView = new ImageView( getContext() );
		// The icon is a square of iconSizeDp (15dp) with a 3dp gap before the label.
		int iconSize = WindowUtils.dip2px( getContext(), iconSizeDp );
		LayoutParams iconLp = new LayoutParams( iconSize, iconSize );
		iconLp.gravity = Gravity.CENTER;
		iconLp.rightMargin = WindowUtils.dip2px( getContext(), 3 );
		addView( iconView, iconLp );
		String icon = btnNode.getIcon();
		// Emoji icons are drawn to a bitmap here at the icon's pixel size. Any other value is
		// turned into an absolute URL and handed to ImageLoader to load into the view.
		if ( !TextUtils.isEmpty( icon ) ) {
			if ( EmojiUtils.isEmojiIcon( icon ) ) {
				Bitmap bitmap = EmojiUtils.loadEmojiBitmap( getContext(), icon, iconSize );
				iconView.setImageBitmap( bitmap );
			} else {
				String absoluteUrl = ImageUtil.toAbsoluteUrl( icon );
				ImageLoader.getInstance().displayImage( absoluteUrl, iconView );
			}
			iconView.setVisibility( View.VISIBLE );
		} else {
			iconView.setVisibility( View.GONE );
		}
		ButtonProExtra buttonProExtra = btnNode.getButtonProExtra();
		// Without extra data the view keeps only the icon: no label, no click listener, no
		// background, and its enabled state is left unchanged.
		if ( buttonProExtra == null ) {
			return;
		}
		final List<ButtonProOption> optionList = buttonProExtra.getButtonProOptionList();
		//find label
		TextView textView = new TextView( getContext() );
		textView.setSingleLine( true );
		textView.setEllipsize( TextUtils.TruncateAt.END );
		int paddingHorizontal = WindowUtils.dip2px( getContext(), 10 );
		textView.setPadding( paddingHorizontal, 0, paddingHorizontal, 0 );
		// SRC_IN keeps the arrow's shape and alpha but paints it in the theme color. setBounds is
		// needed because setCompoundDrawables draws with the bounds the drawable already has.
		Drawable drawable = getContext().getResources().getDrawable( R.drawable.mx_arrow_down_black );
		drawable.setColorFilter( MXThemeSkinPreferenceUtil.getThemeColor( getContext() ), PorterDuff.Mode.SRC_IN );
		drawable.setBounds( 0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight() );
		textView.setCompoundDrawables( null, null, drawable, null );
		//set on click listener
		setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				ButtonProHeader buttonProHeader = buttonProExtra.getButtonProHeader();
				showPanel( MXCardButtonCollapseView.this, messageRender, buttonProHeader, optionList, baseUrl, cardId, btnActionType, btnId );
			}
		} );
		//find font size
		float fontSize = 15;
		String textFontSize = btnNode.getFontSize();
		if ( !TextUtils.isEmpty( textFontSize ) ) {
			if ( TextUtils.isDigitsOnly( textFontSize ) ) {
				fontSize = Float.parseFloat( textFontSize );
			} else if ( TextUtils.equals( "normal", textFontSize ) ) {
				fontSize = 15;
			} else if ( TextUtils.equals( "small", textFontSize ) ) {
				fontSize = 12;
			} else if ( TextUtils.equals( "big", textFontSize ) ) {
				fontSize = 18;
			}
		}
		textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, fontSize );
		//find text color
		String textColorStr = btnNode.getColor();
		int textColor = MXThemeSkinPreferenceUtil.getThemeColor( getContext() );
		if ( TextUtils.equals( "warning", btnNode.getStatus() ) ) {
			textColor = Color.parseColor( "#f1563b" );
		} else if ( TextUtils.equals( "normal", btnNode.getStatus() ) ) {
			textColor = Color.parseColor( "#0A0D17" );
		} else if ( TextUtils.equals( "primary", btnNode.getStatus() ) ) {
			textColor = Color.parseColor( "#FF0060FF" );
		}
		// A string that Color.parseColor rejects throws. The empty catch then keeps the status or
		// theme color.
		try {
			textColor = Color.parseColor( textColorStr );
		} catch ( Exception e ) {
		}
		if ( isDisabled ) {
			textColor = Color.parseColor( "#660A0D17" );
		}
		textView.setTextColor( textColor );
		textView.setText( btnNode.getLabel() );
		LayoutParams textViewLp = new LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
		textViewLp.gravity = Gravity.CENTER;
		addView( textView, textViewLp );
		//set mini width and height
		setGravity( Gravity.CENTER );
		int minHeight = WindowUtils.dip2px( getContext(), 32 );
		setMinimumHeight( minHeight );
		//find background color
		String bgColorStr = btnNode.getBgColor();
		int bgColor = getContext().getResources().getColor( R.color.mx_transparent );
		try {
			bgColor = Color.parseColor( bgColorStr );
		} catch ( Exception e ) {
		}
		if ( isDisabled ) {
			bgColor = Color.parseColor( "#F4F5F7" );
		}
		//find border color
		String borderColorStr = btnNode.getBorderColor();
		int borderColor = MXThemeSkinPreferenceUtil.getThemeColor( getContext() );
		if ( TextUtils.equals( "warning", btnNode.getStatus() ) ) {
			borderColor = Color.parseColor( "#F36143" );
		} else if ( TextUtils.equals( "normal", btnNode.getStatus() ) ) {
			borderColor = Color.parseColor( "#CFCFD1" );
		} else if ( TextUtils.equals( "primary", btnNode.getStatus() ) ) {
			borderColor = Color.parseColor( "#FF0060FF" );
		}
		try {
			borderColor = Color.parseColor( borderColorStr );
		} catch ( Exception e ) {
		}
		if ( isDisabled ) {
			borderColor = Color.parseColor( "#CFCFD1" );
		}
		//set border and background
		//enabled
		GradientDrawable gradientDrawableEnabled = new GradientDrawable();
		gradientDrawableEnabled.setColor( bgColor );
		gradientDrawableEnabled.mutate();
		gradientDrawableEnabled.setStroke( WindowUtils.dip2px( getContext(), 1 ), borderColor );
		gradientDrawableEnabled.setCornerRadius( WindowUtils.dip2px( getContext(), cornerRadiusDp ) );
		//disabled
		GradientDrawable gradientDrawableDisabled = new GradientDrawable();
		gradientDrawableDisabled.setColor( bgColor );
		gradientDrawableDisabled.mutate();
		gradientDrawableDisabled.setStroke( WindowUtils.dip2px( getContext(), 1 ), borderColor );
		gradientDrawableDisabled.setCornerRadius( WindowUtils.dip2px( getContext(), cornerRadiusDp ) );
		// StateListDrawable uses the first entry whose states all match. A view that is not
		// enabled therefore gets the second entry, and an enabled view gets the first, third or
		// fourth.
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState( new int[] { -android.R.attr.state_window_focused, android.R.attr.state_enabled }, gradientDrawableEnabled );
		stateListDrawable.addState( new int[] { -android.R.attr.state_enabled }, gradientDrawableDisabled );
		stateListDrawable.addState( new int[] { android.R.attr.state_enabled, android.R.attr.state_focused }, gradientDrawableEnabled );
		stateListDrawable.addState( new int[] { android.R.attr.state_enabled }, gradientDrawableEnabled );
		stateListDrawable.addState( new int[] { android.R.attr.state_focused }, gradientDrawableEnabled );
		setBackground( stateListDrawable );
		// loading event
		boolean isLoading = false;
		String json = CardMessageCache.getJson( cardId, btnActionType, btnId );
		if ( !TextUtils.isEmpty( json ) ) {
			isLoading = true;
			showLoading();
		} else {
			refreshIcon();
		}
		//set enabled
		if ( !isDisabled && !isLoading ) {
			setEnabled( true );
		} else {
			setEnabled( false );
		}
	}

	/**
	 * Static bridge used by the anonymous click listener; it forwards everything to the instance's
	 * showCollapseDialog.
	 */
	static void showPanel( MXCardButtonCollapseView _this, CardNodeRenderer messageRender, ButtonProHeader buttonProHeader,
			List<ButtonProOption> optionList, String baseUrl, String cardId, String btnActionType, String btnId ) {
		_this.showCollapseDialog( messageRender, buttonProHeader, optionList, baseUrl, cardId, btnActionType, btnId );
	}

	private void showCollapseDialog( CardNodeRenderer messageRender, ButtonProHeader buttonProHeader, List<ButtonProOption> optionList,
			String baseUrl, String cardId, String btnActionType, String btnId ) {
		// A null option list counts as zero options when choosing the scrolling and height
		// settings below.
		int optionCount = optionList == null ? 0 : optionList.size();
		ActionSheetDialog dialog = new ActionSheetDialog( getContext(), R.style.ActionSheetDialogStyle );
		// A transparent window background lets the inflated layout's own shape show.
		// requireNonNull throws if the dialog has no window.
		Objects.requireNonNull( dialog.getWindow() ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		View dialogView = LayoutInflater.from( getContext() ).inflate( R.layout.mx_card_button_pro_collapse_wheel_layout, null );
		RecyclerView recyclerView = dialogView.findViewById( R.id.mx_card_select_option_view );
		// scroll vertically only when there are more than 4 options
		recyclerView.setLayoutManager( new LinearLayoutManager( getContext() ) {
			@Override
			public boolean canScrollVertically() {
				return optionCount > 4;
			}

			@Override
			public boolean canScrollHorizontally() {
				return false;
			}
		} );
		// The cast is to LinearLayout.LayoutParams, so it throws ClassCastException unless the
		// RecyclerView's parent in the layout is a LinearLayout.
		LayoutParams recyclerViewLayoutParams = (LayoutParams) recyclerView.getLayoutParams();
		if ( optionCount > 4 ) {
			recyclerViewLayoutParams.height = WindowUtils.dip2px( getContext(), 210 );
			recyclerView.setLayoutParams( recyclerViewLayoutParams );
		}
		OptionAdapter optionAdapter = new OptionAdapter( optionList );
		recyclerView.setAdapter( optionAdapter );
		// Item clicks pass the tapped position to onOptionClicked, which looks the option up in
		// the same optionList the adapter shows.
		optionAdapter.setOnItemClickListener( ( adapter, view, position ) -> onOptionClicked( dialog, optionList, baseUrl, messageRender,
				btnActionType, btnId, cardId, adapter, view, position ) );
		LinearLayout topBar = dialogView.findViewById( R.id.topbar );
		TextView titleView = dialogView.findViewById( R.id.tv_panel_title );
		TextView desView = dialogView.findViewById( R.id.tv_panel_des );
		View topBarDivider = dialogView.findViewById( R.id.top_bar_divider );
		// Without a header, the title bar and its divider are hidden, so the option list starts at
		// the top of the sheet.
		if ( buttonProHeader != null ) {
			topBar.setVisibility( View.VISIBLE );
			topBarDivider.setVisibility( View.VISIBLE );
			titleView.setText( buttonProHeader.getTitle() );
			desView.setText( buttonProHeader.getDescription() );
		} else {
			topBar.setVisibility( View.GONE );
			topBarDivider.setVisibility( View.GONE );
		}
		TextView cancel = dialogView.findViewById( R.id.tv_cancel );
		cancel.setOnClickListener( v -> {
			dismissDialog( dialog, v );
		} );
		if ( dialog.isShowing() ) {
			return;
		}
		dialog.setContentView( dialogView );
		dialog.show();
	}

	private static void dismissDialog( ActionSheetDialog dialog, View v ) {
		if ( dialog != null ) {
			dialog.dismiss();
		}
	}

	/**
	 * The sheet is dismissed first. An option with a URL is reported only when launchOptionUrl
	 * says the URL was handled. An option without a URL is reported straight away with its value.
	 */
	private void onOptionClicked( ActionSheetDialog dialog, List<ButtonProOption> optionList, String baseUrl,
			CardNodeRenderer messageRender, String btnActionType, String btnId, String cardId, BaseQuickAdapter adapter, View view, int position ) {
		if ( dialog != null ) {
			dialog.dismiss();
		}
		String url = optionList.get( position ).getUrl();
		if ( !TextUtils.isEmpty( url ) ) {
			boolean isHandled = launchOptionUrl( getContext(), baseUrl, "", url );
			if ( isHandled ) {
				reportCardClick( messageRender, optionList.get( position ).getValue(), btnActionType, btnId, cardId );
			}
		} else {
			reportCardClick( messageRender, optionList.get( position ).getValue(), btnActionType, btnId, cardId );
		}
	}

	/**
	 * Binds each option row: title, description, colors derived from the option's color or status,
	 * the enabled state and an icon that may load asynchronously.
	 */
	static class OptionAdapter extends BaseQuickAdapter<ButtonProOption, OptionViewHolder> {

		private String selectedValue;

		public OptionAdapter( List<ButtonProOption> data ) {
			super( R.layout.mx_card_button_pro_option_layout, data );
		}

		public String getSelectedValue() {
			return selectedValue;
		}

		public void setSelectedValue( String selectedValue ) {
			this.selectedValue = selectedValue;
		}

		@Override
		protected void convert( @NotNull OptionViewHolder helper, ButtonProOption item ) {
			OptionViewHolder.getTitleView( helper ).setText( item.getTitle() );
			OptionViewHolder.getDescView( helper ).setText( item.getDescription() );
			// An explicit color of at least 6 characters keeps only its last 6 as RGB, so
			// "#FF0060FF" becomes "0060FF". If those characters are not valid hex, the parse below
			// throws and 0A0D17 is used. A shorter or empty color falls back to the status
			// mapping.
			String optionColor = item.getColor();
			String optionStatus = item.getStatus();
			if ( !TextUtils.isEmpty( optionColor ) && optionColor.length() >= 6 ) {
				optionColor = optionColor.substring( optionColor.length() - 6 );
				try {
					Color.parseColor( "#" + optionColor );
				} catch ( Exception e ) {
					e.printStackTrace();
					optionColor = "0A0D17";
				}
			} else {
				if ( !TextUtils.isEmpty( optionStatus ) ) {
					switch ( optionStatus ) {
					case "warning":
						optionColor = "F36143";
						break;
					case "primary":
						optionColor = "0060FF";
						break;
					case "normal":
					default:
						optionColor = "0A0D17";
						break;
					}
				} else {
					optionColor = "0A0D17";
				}
			}
			// The alpha prefix is 0x4C ("4c") for a disabled option and 0xFF ("ff") otherwise. The
			// description uses half of that, "26" or "7f". Both are always two hex digits, so the
			// result is #AARRGGBB; an enabled warning title is "#ffF36143". The description always
			// uses 0A0D17, so the option color tints only the title.
			String titleColor = "#" + Integer.toHexString( item.isDisable() ? 0x4C : 0xFF );
			titleColor += optionColor;
			String descColor = "#" + Integer.toHexString( item.isDisable() ? 0x4C / 2 : 0xFF / 2 );
			descColor += "0A0D17";
			try {
				OptionViewHolder.getTitleView( helper ).setTextColor( Color.parseColor( titleColor ) );
				OptionViewHolder.getDescView( helper ).setTextColor( Color.parseColor( descColor ) );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			// Both branches are needed because row views are recycled, and a row may keep the
			// state of the option it showed before.
			if ( item.isDisable() ) {
				OptionViewHolder.getRootView( helper ).setEnabled( false );
			} else {
				OptionViewHolder.getRootView( helper ).setEnabled( true );
			}
			String icon = item.getIcon();
			// The icon string is stored as a tag so that a Glide result is applied only if the row
			// still shows the same icon when the image arrives. A recycled row gets a new tag, and
			// a late result for its old icon is dropped.
			OptionViewHolder.getIconView( helper ).setTag( icon );
			if ( !TextUtils.isEmpty( icon ) ) {
				OptionViewHolder.getIconView( helper ).setVisibility( View.VISIBLE );
				if ( EmojiUtils.isEmojiIcon( icon ) ) {
					// The emoji bitmap is sized to the smaller of the icon view's measured width
					// and height.
					int width = OptionViewHolder.getIconView( helper ).getMeasuredWidth();
					int height = OptionViewHolder.getIconView( helper ).getMeasuredHeight();
					Bitmap bitmap = EmojiUtils.loadEmojiBitmap( getContext(), icon, Math.min( width, height ) );
					OptionViewHolder.getIconView( helper ).setImageBitmap( bitmap );
				} else {
					String url = ImageUtil.toAbsoluteUrl( icon );
					Glide.with( getContext() ).load( ImageLoader.checkModel( url ) ).into( new SimpleTarget<Drawable>() {
						@Override
						public void onResourceReady( @NonNull Drawable resource, @Nullable Transition<? super Drawable> glideAnimation ) {
							if ( icon.equals( OptionViewHolder.getIconView( helper ).getTag() ) ) {
								OptionViewHolder.getIconView( helper ).setImageDrawable( resource );
							}
						}
					} );
				}
			} else {
				OptionViewHolder.getIconView( helper ).setVisibility( View.GONE );
			}
		}
	}

	/**
	 * Looks up the option row's children once, when the holder is created; the static getters give
	 * the adapter direct access to them.
	 */
	static class OptionViewHolder extends BaseViewHolder {

		private ImageView iconView;
		private TextView titleView;
		private TextView descView;
		private View dividerView;
		private View rootView;

		public OptionViewHolder( @NotNull View view ) {
			super( view );
			rootView = view;
			iconView = view.findViewById( R.id.mx_card_select_option_icon );
			titleView = view.findViewById( R.id.mx_card_select_option_title );
			descView = view.findViewById( R.id.mx_card_select_option_des );
			dividerView = view.findViewById( R.id.mx_card_select_option_divider );
		}

		static ImageView getIconView( OptionViewHolder helper ) {
			return helper.iconView;
		}

		static TextView getTitleView( OptionViewHolder helper ) {
			return helper.titleView;
		}

		static TextView getDescView( OptionViewHolder helper ) {
			return helper.descView;
		}

		static View getRootView( OptionViewHolder helper ) {
			return helper.rootView;
		}

	}

	private boolean launchOptionUrl( Context context, String baseUrl, String sDataId, String url ) {
		NativeOperation operation = new NativeOperation();
		operation.construct( sDataId );
		if ( !TextUtils.isEmpty( sDataId ) && sDataId.startsWith( "native://" ) ) {
			operation.getExtParamMap().put( "type", baseUrl );
		}
		return UrlAppLaunchHelper.getInstance().launchAnyUrl( context, operation, sDataId, url, false );
	}

	/**
	 * Spins the loading icon about its own centre, one full turn per second, repeating until
	 * refreshIcon clears it.
	 */
	private RotateAnimation getRotateAnimation() {
		RotateAnimation rotateAnimation = new RotateAnimation( 0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f );
		rotateAnimation.setDuration( 1000 );
		rotateAnimation.setRepeatCount( Animation.INFINITE );
		return rotateAnimation;
	}

	/**
	 * Sends {"card_id", "component_id", "data": {"type": "click", "data": value}} through the
	 * renderer after calling notifyClick. Both callbacks remove the cache entry, so the pending
	 * state clears whether the action succeeds or fails. With a null renderer nothing is sent and
	 * the entry stays.
	 */
	private void reportCardClick( CardNodeRenderer messageRender, String value, final String btnActionType, final String btnId,
			final String cardId ) {
		JSONObject data = new JSONObject();
		data.put( "card_id", cardId );
		data.put( "component_id", btnId );
		JSONObject inner = new JSONObject();
		inner.put( "type", "click" );
		inner.put( "data", value );
		data.put( "data", inner );
		if ( messageRender != null ) {
			messageRender.notifyClick( cardId, btnActionType, btnId );
            messageRender.sendAction( getContext(), data.toJSONString(), new MXCommonCallBack() {
                @Override
                public void onSuccess( Object result ) {
                    CardMessageCache.removeJson( cardId, btnActionType, btnId );
                }
                @Override
                public void mxError( Object error ) {
                    CardMessageCache.removeJson( cardId, btnActionType, btnId );
                }
            } );
		}
	}

	/**
	 * Does nothing until setButtonNode has set both the node and the icon view. It disables the
	 * button and replaces the icon with the spinning loading drawable.
	 */
	public void showLoading() {
		if ( buttonNode == null ) {
			return;
		}
		if ( iconView == null ) {
			return;
		}
		setEnabled( false );
		iconView.setVisibility( View.VISIBLE );
		iconView.setImageResource( R.drawable.mx_card_loading_view );
		iconView.setAnimation( getRotateAnimation() );
	}

	/**
	 * Stops the spinner and restores the node's icon, or hides the icon view when the node has
	 * none. It does not change the enabled state.
	 */
	public void refreshIcon() {
		if ( buttonNode == null ) {
			return;
		}
		String icon = buttonNode.getIcon();
		if ( TextUtils.isEmpty( icon ) ) {
			if ( iconView != null ) {
				iconView.clearAnimation();
				iconView.setVisibility( View.GONE );
			}
		} else {
			if ( iconView != null ) {
				iconView.clearAnimation();
				// Emoji icons are redrawn at the same 15dp size used in setButtonNode, so the
				// restored icon matches its first rendering.
				if ( EmojiUtils.isEmojiIcon( icon ) ) {
					int size = WindowUtils.dip2px( getContext(), iconSizeDp );
					Bitmap bitmap = EmojiUtils.loadEmojiBitmap( getContext(), icon, size );
					iconView.setImageBitmap( bitmap );
				} else {
					String absoluteUrl = ImageUtil.toAbsoluteUrl( icon );
					ImageLoader.getInstance().displayImage( absoluteUrl, iconView );
				}
				iconView.setVisibility( View.VISIBLE );
			}
		}
	}
}
