/*
 * A confirm dialog with yes and no buttons, a title, content text and an optional row of
 * user-agreement and privacy-policy links. onCreate sets the layout, then bindViews looks up the
 * views and wires the two links, and bindClickListeners wires the buttons. The view fields are
 * only assigned in onCreate, so the text and visibility setters work only once the dialog has been
 * created, for example after show(). Listener fields are read at click time and may be set at any
 * point.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welbefen.client.R;

public class CommonDialog extends Dialog {
    private TextView yesButton;
    private TextView noButton;

    private TextView titleView;
    private TextView contentView;

    private View protocolLayout;

    private View divider;
    private TextView userAgreementView;
    private TextView privacyPolicyView;

    private OnYesClickListener yesListener;
    private OnNoClickListener noListener;
    private ProtocolListener protocolListener;

    public CommonDialog(Context context) {
        super(context, R.style.mx_common_dialog);
        // Neither the back key nor a touch outside closes the dialog, so only the two buttons
        // dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private void bindClickListeners() {
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (yesListener != null) {
                    yesListener.onYesClick();
                }
                // The dialog closes after the callback runs, and also when no listener was set.
                dismiss();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noListener != null) {
                    noListener.onNoClick();
                }
                dismiss();
            }
        });
    }

    private void bindViews() {
        yesButton = findViewById(R.id.tvYes);
        noButton = findViewById(R.id.tvNo);

        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);

        protocolLayout = findViewById(R.id.llProtocol);
        divider = findViewById(R.id.divide);
        userAgreementView = findViewById(R.id.tvUserAgreement);
        privacyPolicyView = findViewById(R.id.tvPrivacyPolicy);

        // The protocol links call back without dismissing, so the dialog stays open while an
        // agreement is shown.
        userAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (protocolListener != null) {
                    protocolListener.onUserAgreementClick();
                }
            }
        });

        privacyPolicyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (protocolListener != null) {
                    protocolListener.onPrivacyPolicyClick();
                }
            }
        });
    }

    /**
     * A null or empty argument keeps the text that the layout already holds for that view.
     */
    public void setTexts(String yesText, String noText, String titleText, String contentText) {
        if (!TextUtils.isEmpty(yesText)) {
            yesButton.setText(yesText);
        }
        if (!TextUtils.isEmpty(noText)) {
            noButton.setText(noText);
        }

        if (!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }

        if (!TextUtils.isEmpty(contentText)) {
            contentView.setText(contentText);
        }
    }

    public void setYesButton(String text, OnNoClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            yesButton.setText(text);
        }

        this.noListener = listener;
    }

    public void setProtocolListener(ProtocolListener protocolListener) {
        this.protocolListener = protocolListener;
    }

    public void setNoButton(String text, OnYesClickListener listener) {
        if (!TextUtils.isEmpty(text)) {
            noButton.setText(text);
        }

        this.yesListener = listener;
    }

    /**
     * The protocol row takes the place of the content text, which is hidden with GONE.
     */
    public void showProtocol() {
        protocolLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
    }

    /**
     * Passing false changes nothing, so this never shows a button that is already hidden.
     */
    public void hideNoButton(boolean isHide) {
        if (isHide) {
            divider.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_common_dialog);
        setCanceledOnTouchOutside(false);
        bindViews();
        bindClickListeners();
    }

    /**
     * Button callbacks run before the dialog is dismissed.
     */
    public interface OnYesClickListener {
        void onYesClick();
    }

    public interface OnNoClickListener {
        void onNoClick();
    }

    public interface ProtocolListener {
        void onUserAgreementClick();

        void onPrivacyPolicyClick();
    }
}
