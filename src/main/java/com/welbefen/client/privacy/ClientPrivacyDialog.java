/*
 * Shows a privacy-consent dialog built with chained setters for the title, the cancel and ok
 * button texts with their listeners, an optional custom content view, and whether the dialog can
 * be cancelled. The setters only store values, so they must be called before the dialog creates
 * its view. onCreateView embeds the custom view and looks up its checkbox and policy text.
 * onViewCreated then applies the stored texts, ties the ok button's enabled state and colour to
 * the checkbox, and turns two fixed ranges of the policy message into links that open agreement
 * pages in MXWebActivity.
 */
package com.welbefen.client.privacy;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.DialogFragment;

import com.welbefen.client.R;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.widget.skin.MXThemeSkinPreferenceUtil;

import unnamed.AppUtils;
import unnamed.PreferenceUtils;

public class ClientPrivacyDialog extends DialogFragment {

    public static ClientPrivacyDialog newInstance() {
        return new ClientPrivacyDialog();
    }

    // 弹窗内容视图
    private View contentView;
    /**
     * These fields are written by the builder setters and read only in onViewCreated, so changing
     * them after the view exists has no visible effect.
     */
    private String cancelText;
    private String okText;
    private String title;
    private CancelListener cancelListener;
    private ConfirmListener confirmListener;
    private TextView titleView;
    private TextView cancelButton;
    private TextView okButton;
    private CheckBox agreeCheckBox;
    private TextView policyTextView;

    /**
     * 设置通用对话框中的其他内容视图
     * @param contentView 通用样式的弹窗里面其他内容，如果没有则为null
     */
    public ClientPrivacyDialog setCustomView(View contentView) {
        // The view is searched for tv_private_policy_tips and cb_private in onCreateView. If
        // either is missing, that field stays null and the link setup or the checkbox gating is
        // skipped.
        this.contentView = contentView;
        return this;
    }

    /**
     * 通用对话框，左边取消按钮点击接口监听
     * @param cancelTitle 左边按钮文字
     * @param cancelListener 左边按钮监听器
     */
    public ClientPrivacyDialog setCancelAction(String cancelTitle, CancelListener cancelListener) {
        this.cancelText = cancelTitle;
        this.cancelListener = cancelListener;
        return this;
    }

    /**
     * 通用对话框，右边确认按钮点击接口监听
     * @param okTitle 右边按钮文字
     * @param confirmListener 右边按钮监听器
     */
    public ClientPrivacyDialog setConfirmAction(String okTitle, ConfirmListener confirmListener) {
        this.okText = okTitle;
        this.confirmListener = confirmListener;
        return this;
    }

    /**
     * 通用对话框，显式设置弹窗标题文字
     * @param titleName 顶部标题文字
     */
    public ClientPrivacyDialog setTitleText(String titleName) {
        this.title = titleName;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.client_dialog_privacy, null);
        LinearLayout contentLayout = rootView.findViewById(R.id.ll_common_dialog_content);
        // Without a custom view, agreeCheckBox and policyTextView stay null. The ok button is then
        // never disabled, and initPolicyText returns at once.
        if(contentView != null){
            policyTextView = contentView.findViewById(R.id.tv_private_policy_tips);
            agreeCheckBox = contentView.findViewById(R.id.cb_private);
            contentLayout.addView(contentView);
        }
        titleView = rootView.findViewById(R.id.tv_common_dialog_title);
        cancelButton = rootView.findViewById(R.id.tv_dialog_cancel);
        okButton = rootView.findViewById(R.id.tv_dialog_ok);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 1.初始化标题栏
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        // A null or empty title hides the bar. setText still runs, so a non-empty title replaces
        // the layout's text.
        titleView.setText(title);

        // 2.初始化按钮文字
        cancelButton.setText(cancelText);
        okButton.setText(okText);

        // 3.初始化CheckBox和隐私协议超链接
        if(agreeCheckBox != null){
            // Ticking the box enables the ok button in the theme colour; unticking disables it and
            // turns it black. The button starts in the box's own state.
            agreeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateAgreeState(buttonView,isChecked));
            updateAgreeState(agreeCheckBox, agreeCheckBox.isChecked());
        }
        initPolicyText();

        // 4.初始化按钮监听
        cancelButton.setOnClickListener(v -> handleCancel(v));
        okButton.setOnClickListener(v -> handleOk(v));
    }

    private void updateAgreeState(CompoundButton buttonView, boolean isChecked) {
        // A disabled button ignores clicks. When checked, the text takes the skin's theme colour;
        // when unchecked, it turns mx_black.
        okButton.setEnabled(isChecked);
        okButton.setTextColor(isChecked ? MXThemeSkinPreferenceUtil.getThemeColor(okButton.getContext()) : getResources().getColor(R.color.mx_black));
    }

    /**
     * The cancel listener runs before dismiss, while the dialog is still attached.
     */
    private void handleCancel(View view) {
        if (cancelListener != null) {
            cancelListener.onClick();
        }
        dismiss();
    }

    /**
     * The box is re-checked here as a guard. If it is unticked, a toast is shown and the dialog
     * stays open; otherwise the dialog is dismissed first and the confirm listener runs after it.
     */
    private void handleOk(View view) {
        if (agreeCheckBox !=null && !agreeCheckBox.isChecked()) {
            AppUtils.showToastMessage(titleView.getContext(),getString(R.string.login_private_policy_tips4),Toast.LENGTH_SHORT);
            return;
        }
        dismiss();
        if (confirmListener != null) {
            confirmListener.onClick();
        }
    }

    private void initPolicyText() {
        if (policyTextView == null) return;
        String text = getString(R.string.login_private_message);
        SpannableStringBuilder spannableString = new SpannableStringBuilder(text);

        // Both spans assume two six-character link titles, the first starting at the first "《",
        // with one character between them. For example, with firstLinkStart = 10 the links cover 10–15 and
        // 17–22.
        int firstLinkStart = spannableString.toString().indexOf("《");
        // 注册自定义的 ClickableSpan 给文本
        spannableString.setSpan(new PolicyLinkSpan(0), firstLinkStart, firstLinkStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second link begins 7 characters after the first: 6 for the first title plus one
        // separator. A first start of 10 gives a second start of 17.
        int secondLinkStart = firstLinkStart + 7;
        spannableString.setSpan(new PolicyLinkSpan(1), secondLinkStart, secondLinkStart + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置点击动作和样式
        policyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        policyTextView.setText(spannableString);
        // A transparent highlight stops the tapped link range from flashing the default selection
        // colour.
        policyTextView.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Type 0 opens the URL stored under client_user_agreement_url; any other type opens
     * client_privacy_policy_url. Both URLs are read from preferences at click time.
     */
    class PolicyLinkSpan extends ClickableSpan {
        private int linkType = 0;
        public PolicyLinkSpan(int type) {
            this.linkType = type;
        }
        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onClick(@NonNull View view) {
            // 实现点击事件的操作
            getContext().getPackageManager().setComponentEnabledSetting(new ComponentName(getContext(), MXWebActivity.class), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            if(linkType == 0){
                MXWebActivity.loadUrl(getContext(), PreferenceUtils.getString(getContext(),"client_user_agreement_url"));
            }else {
                MXWebActivity.loadUrl(getContext(), PreferenceUtils.getString(getContext(),"client_privacy_policy_url"));
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // 设置颜色和超链接样式
            ds.setColor(MXThemeSkinPreferenceUtil.getThemeColor(getContext()));
            ds.setUnderlineText(false); // 取消下划线
        }
    }

    /**
     * 设置弹窗是否可取消
     */
    public ClientPrivacyDialog setDismissible(boolean dismissible) {
        // This is DialogFragment.setCancelable, which decides whether the back key and a touch
        // outside the dialog close it. It does not affect the cancel button.
        this.setCancelable(dismissible);
        return this;
    }

    /**
     * 通用对话框左边取消按钮点击接口
     */
    public interface CancelListener {
        void onClick();
    }

    /**
     * 通用对话框右边确认按钮点击接口
     */
    public interface ConfirmListener {
        void onClick();
    }
}
