/*
 * Builds a toast-like view inside the current Activity's content frame and hands it to
 * ToastManager to display and dismiss. Setters only store values and return this for chaining.
 * show() applies them: it builds the normal or the bottom layout, measures the view and creates in
 * and out animators through ToastAnimations. It also falls back to DURATION_SHORT when no duration
 * was set. dismiss() uses the manager obtained in show(), so the button only works after show().
 */
package unnamed;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welbefen.kit.R;

public class XToast {

    /**
     * DURATION_SHORT is the fallback in show(); bottom toasts always get DURATION_LONG.
     */
    public static final int DURATION_SHORT = 2000;
    public static final int DURATION_MEDIUM = 3500;
    public static final int DURATION_LONG = 5000;

    /**
     * Chooses the layout in prepareView; for any other value neither layout is built, so the view
     * must come from setView.
     */
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_BOTTOM = 2;

    private Context context;
    private ViewGroup parent;
    private ViewGroup container;
    private LayoutInflater inflater;

    private TextView messageView;
    private Button buttonView;
    private ImageView flagIconView;
    private View view;
    private String message;
    private int messageColor = Color.parseColor("#B3FFFFFF");
    private int messageSize = 14;
    private String buttonText;
    private int type = TYPE_NORMAL;
    private int buttonSize = 14;
    private int buttonColor = Color.parseColor("#B3FFFFFF");
    /**
     * Defaults to 0, which equals View.VISIBLE; only the normal layout applies it.
     */
    private int buttonVisibility;
    private int flagIconRes = R.drawable.mx_toast_success_flag_icon;
    /**
     * 0 means unset: the bottom layout then uses its own fallback colour and the normal layout
     * keeps its drawable's colour.
     */
    private int backgroundColor;
    private AnimatorSet inAnimator;
    private AnimatorSet outAnimator;
    /**
     * The bottom layout overwrites both ids with 3 during show().
     */
    private int inAnimId;
    private int outAnimId;
    private int duration;
    private GradientDrawable background;
    private OnClickListener onClickListener;
    private OnDismissListener onDismissListener;

    /**
     * Set only in show(); dismiss() depends on it.
     */
    private ToastManager toastManager;

    /**
     * The type defaults to TYPE_NORMAL and the message stays null until setMessage.
     */
    public XToast(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * 带消息内容的Toast
     */
    public XToast(Context context, String message, int type) {
        this.context = context;
        this.message = message;
        this.type = type;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Runs inside show(), so animation ids 3 and DURATION_LONG replace whatever the setters
     * stored. Every call adds a new container to the content frame and inflates the layout fresh,
     * even if a view was set.
     */
    private void createBottomLayout() {
        container = new LinearLayout(context);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        container.setLayoutParams(params);
        parent.addView(container);
        this.view = inflater.inflate(R.layout.xtoast_bottom, container, false);

        this.view.setBackgroundColor(backgroundColor == 0 ? 0xFF2F5DFF : backgroundColor);
        this.messageView = (TextView) view.findViewById(R.id.message);
        this.messageView.setTextColor(messageColor);
        this.messageView.setTextSize(messageSize);
        this.messageView.setText(message);
        this.buttonView = (Button) view.findViewById(R.id.button);
        this.buttonView.setTextSize(buttonSize);
        this.buttonView.setTextColor(buttonColor);
        this.buttonView.setText(buttonText);

        this.buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // dismiss() runs before the callback. Without a listener the tap only dismisses.
                if (onClickListener != null) {
                    onClickListener.onClick2(XToast.this);
                }
            }
        });

        this.inAnimId = 3;
        this.outAnimId = 3;

        this.setDuration(DURATION_LONG);
    }

    private void createNormalLayout() {
        container = new LinearLayout(context);
        FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The container is wrap-sized, centred horizontally and placed 200 pixels above the bottom
        // of the content frame.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.bottomMargin = 200;
        container.setLayoutParams(params);
        parent.addView(container);

        // A view from setView or from an earlier show() is used as is, so the message, button,
        // icon and colour settings are not applied to it.
        if (this.view == null) {
            this.view = inflater.inflate(R.layout.xtoast_normal, container, false);

            // The cast requires the layout's background to be a GradientDrawable; it is recoloured
            // only when backgroundColor is non-zero.
            this.background = (GradientDrawable)view.getBackground();
            this.messageView = (TextView) view.findViewById(R.id.mx_toast_message);
            this.buttonView = (Button) view.findViewById(R.id.mx_toast_button);
            this.flagIconView = (ImageView) view.findViewById(R.id.mx_toast_flag_icon);

            this.flagIconView.setImageResource(this.flagIconRes);

            this.buttonView.setTextSize(buttonSize);
            this.buttonView.setTextColor(buttonColor);
            this.buttonView.setText(buttonText);
            this.buttonView.setVisibility(this.buttonVisibility);

            this.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As in the bottom layout, the toast is dismissed before the listener runs.
                    dismiss();
                    if (onClickListener != null) {
                        onClickListener.onClick2(XToast.this);
                    }
                }
            });

            this.messageView.setTextColor(messageColor);
            this.messageView.setTextSize(messageSize);
            this.messageView.setText(message);

            if (backgroundColor != 0) {
                this.background.setColor(backgroundColor);
            }
        }
    }

    private void prepareView() {
        // The context must be an Activity or the cast fails; the content frame receives the
        // FrameLayout params set in the layout builders.
        parent = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        if (this.type == TYPE_NORMAL) {
            createNormalLayout();
        } else if (this.type == TYPE_BOTTOM) {
            createBottomLayout();
        }

        // 提前measure
        int widthSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        // (1 << 30) - 1 is the largest size a MeasureSpec holds, so with AT_MOST the view measures
        // to its content before being attached, and its size is known when show() builds the
        // animators.
        view.measure(widthSpec, heightSpec);
    }

    public static XToast make(Context context) {
        return new XToast(context);
    }

    public static XToast makeWithMessage(Context context, String message) {
        return new XToast(context, message, TYPE_NORMAL);
    }

    public static XToast makeWithMessageType(Context context, String message, int type) {
        return new XToast(context, message, type);
    }

    private void dismiss() {
        // Requires show() to have run first, since toastManager is only assigned there.
        toastManager.dismiss(this);
    }

    public ViewGroup getParentView() {
        return parent;
    }

    public XToast setInAnimId(int inAnimId) {
        this.inAnimId = inAnimId;
        return this;
    }

    public XToast setMessageColor(int messageColor) {
        this.messageColor = messageColor;
        return this;
    }

    public XToast setMessageSize(int messageSize) {
        this.messageSize = messageSize;
        return this;
    }

    public XToast setType(int type) {
        this.type = type;
        return this;
    }

    public boolean isShowing() {
        // False before a view exists and whenever the view or an ancestor is hidden or not
        // attached to a window.
        return view != null && view.isShown();
    }

    public void show() {
        // The view is built and measured before the animators are created for this toast.
        this.prepareView();
        if (this.inAnimId == 0) {
            this.inAnimator = ToastAnimations.createInAnimator(this, 0);
        } else {
            this.inAnimator = ToastAnimations.createInAnimator(this, this.inAnimId);
        }

        if (this.outAnimId == 0) {
            this.outAnimator = ToastAnimations.createOutAnimator(this, 0);
        } else {
            this.outAnimator = ToastAnimations.createOutAnimator(this, this.outAnimId);
        }

        // Zero means unset; bottom toasts already have DURATION_LONG from prepareView.
        if (this.duration == 0) {
            this.duration = DURATION_SHORT;
        }

        toastManager = ToastManager.getInstance();
        toastManager.show(this);
    }

    public XToast setInAndOutAnimId(int inAnimId) {
        this.inAnimId = inAnimId;
        this.outAnimId = inAnimId;
        return this;
    }

    /**
     * A view set here skips inflation in the normal layout; the bottom layout replaces it.
     */
    public XToast setView(View view) {
        this.view = view;
        return this;
    }

    public XToast setButtonText(String buttonText) {
        this.buttonText = buttonText;
        return this;
    }

    public XToast setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public XToast setOnDismissListener(OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public int getDuration() {
        return duration;
    }

    public XToast setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public XToast setMessage(String message) {
        this.message = message;
        return this;
    }

    public AnimatorSet getOutAnimator() {
        return outAnimator;
    }

    public XToast setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        return this;
    }

    public OnDismissListener getOnDismissListener() {
        return onDismissListener;
    }

    public XToast setButtonSize(int buttonSize) {
        this.buttonSize = buttonSize;
        return this;
    }

    public AnimatorSet getInAnimator() {
        return inAnimator;
    }

    public XToast setButtonVisibility(int visibility) {
        this.buttonVisibility = visibility;
        return this;
    }

    public String getMessage() {
        return message;
    }

    /**
     * No effect on bottom toasts, whose duration is overwritten in show().
     */
    public XToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public View getView() {
        return view;
    }

    public XToast setOutAnimId(int outAnimId) {
        this.outAnimId = outAnimId;
        return this;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public XToast setFlagIconRes(int resId) {
        this.flagIconRes = resId;
        return this;
    }

    /**
     * Called when the toast's button is tapped, after dismiss() has been requested.
     */
    public interface OnClickListener {
        void onClick2(XToast toast);
    }

    /**
     * Stored and returned by getOnDismissListener; no code here calls it.
     */
    public interface OnDismissListener {
        void onDismiss(XToast toast);
    }
}
