/*
 * Builds AlertDialogs from the kit's own layouts in two forms: a normal dialog with a title, a
 * message, optional added views and OK/cancel buttons, or a list dialog where tapping a row
 * reports its position and dismisses. The constructors inflate mx_dialog_layout as the dialog
 * view, and setItems or setCustomSelectedView later swap it for dialog_item_layout and turn the
 * builder into list mode. Title and message are stored as strings so they can be applied again to
 * the swapped layout. The dialog field is only assigned in create(), so every click handler relies
 * on the dialog having been created, as show() does, before it runs.
 */
package com.welbefen.kit.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WindowUtils;

import java.util.List;

/**
 * 简单封装控件 包括标题、内容单独使用可灵活调用 配有item列表选项，使用时直接调用setItems方法即可
 */
public class MXDialog extends AlertDialog {

    protected MXDialog(Context context) {
        super(context);
    }

    /**
     * Mode flags decide which calls touch the inflated view: normalDialog true means buttons and
     * added views go into mx_dialog_layout, and itemDialog true means a list layout has replaced
     * it.
     */
    public static class Builder extends android.app.AlertDialog.Builder {
        private Context context;

        private LayoutInflater inflater;

        private View view;

        private boolean normalDialog = true;// 是否是普通弹框，区别于只有列表的dialog
        private boolean itemDialog = false; // 是否是包含列表和标题内容的dialog

        /**
         * Becomes true after the first setView call, so later setView calls on a normal dialog add
         * into the container instead of replacing the dialog view.
         */
        private boolean needAddView = false;
        public Builder(Context context) {
            super(context);
            this.context = context;
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.mx_dialog_layout, null);
            this.setView(view);
        }

        private AlertDialog dialog;

        private RelativeLayout viewContainer;

        @Override
        public AlertDialog create() {
            // Clears the window background after the framework builds the dialog, so only the
            // inflated layout's own background is drawn.
            dialog = super.create();
            Window window = dialog.getWindow();
            if(window != null){
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            return dialog;
        }

        /**
         * Shows the given builder rather than necessarily this one, and only adjusts the window
         * when WindowUtils.isPipWindowOverlay reports true for this builder's context. In that
         * case the dialog becomes cancelable by back key and outside touch, and its width is the
         * app width minus WindowUtils.dip2px(activity, 40); with an app width of 1080 and a
         * returned value of 120 the window becomes 960 wide.
         */
        public void fixMXDialogWidthAndShow(Activity activity,Builder builder){
            Dialog dialog = builder.show();
            Window window = dialog.getWindow();
            if(window != null){
                if(WindowUtils.isPipWindowOverlay(context)){
                    dialog.setCancelable(true);
                    dialog.setCanceledOnTouchOutside(true);
                    window.setBackgroundDrawableResource(android.R.color.transparent);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowUtils.getAppWidth(activity) - WindowUtils.dip2px(activity, 40);
                    window.setAttributes(params);
                }
            }
        }

        public AlertDialog.Builder setCustomSelectedView(final List<String> datas, OnClickListener listener) {
            return setCustomSelectedView(datas, -1, listener);
        }

        /**
         * Switches to list mode and lists the strings through MXDialogBaseAdapter; a selectedNum
         * of 0 or more marks that row, and a negative value, as the two-argument overload passes,
         * marks none. The new layout goes through setView, which replaces the dialog view in list
         * mode, and any title or message stored earlier is applied again to it. Buttons set before
         * this call stay on the discarded layout.
         */
        public AlertDialog.Builder setCustomSelectedView(final List<String> datas, int selectedNum, final OnClickListener listener) {
            normalDialog = false;
            itemDialog = true;
            view = inflater.inflate(R.layout.dialog_item_layout, null);
            ListView listView = (ListView)view.findViewById(R.id.list);

            if (selectedNum >= 0) {
                MXDialogBaseAdapter adapter = new MXDialogBaseAdapter(context, datas, selectedNum);
                listView.setAdapter(adapter);
            }else {
                listView.setAdapter(new MXDialogBaseAdapter(context, datas));
            }
            this.setView(view);
            // Passes the tapped row position as the which argument and then dismisses; listener
            // must not be null.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    listener.onClick(dialog, position);
                    dialog.dismiss();
                }
            });

            if (!TextUtils.isEmpty(dialogTitle)) {
                setTitle(dialogTitle);
            }

            if (!TextUtils.isEmpty(dialogMessage)) {
                setMessage(dialogMessage);
            }
            return this;
        }

        /**
         * Only a value above 0 limits the title lines, with an end ellipsis; the default -1 leaves
         * the title unlimited.
         */
        private int mTitleMaxLines = -1;
        // 若要设置标题最大行数，使用该样式
        public Builder(Context context, int titleMaxLines) {
            super(context);
            this.context = context;
            inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.mx_dialog_layout, null);
            this.setView(view);
            this.mTitleMaxLines = titleMaxLines;
        }

        private String dialogTitle;

        private String dialogMessage;

        @Override
        public AlertDialog.Builder setTitle(CharSequence title) {
            // The text is stored before the view check so setItems and setCustomSelectedView can
            // apply it again to their new layout. The title view stays hidden unless the text is
            // non-empty.
            dialogTitle = String.valueOf(title);
            if (normalDialog || itemDialog) {
                MXVariableTextView titleView = view != null ? (MXVariableTextView) view.findViewById(R.id.dialog_title) : null;
                if (titleView != null) {
                    if (!TextUtils.isEmpty(title)) {
                        titleView.setVisibility(View.VISIBLE);
                        titleView.setText(title);
                        if (mTitleMaxLines > 0) {
                            titleView.setMaxLines(mTitleMaxLines);
                            titleView.setEllipsize(TextUtils.TruncateAt.END);
                        }
                    }
                }
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setTitle(int titleId) {
            setTitle(context.getResources().getString(titleId));
            return this;
        }

        @Override
        public AlertDialog.Builder setView(int layoutResId) {
            return setView(LayoutInflater.from(context).inflate(layoutResId, null));
        }

        @Override
        public AlertDialog.Builder setView(View view) {
            // 首次调用设置对话框布局，之后普通弹框将附加的view加入容器
            if (!(normalDialog & needAddView)) {
                needAddView = true;
                return super.setView(view);
            } else if (this.view != null) {
                viewContainer = (RelativeLayout)this.view.findViewById(R.id.dialog_view_ontainer);
                viewContainer.addView(view);
            }
            // An added EditText keeps the OK button disabled and grey until its text, trimmed of
            // spaces, is non-empty.
            if (view instanceof EditText) {
                final MXVariableTextView okButton = (MXVariableTextView)this.view.findViewById(R.id.dialog_ok);
                okButton.setEnabled(false);
                //正常情况下是灰色
                okButton.setTextColor(Color.GRAY);
                ((EditText)view).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void afterTextChanged(Editable editable) {
                        if (!TextUtils.isEmpty(editable.toString().trim())) {
                            okButton.setEnabled(true);
                            okButton.setTextColor(context.getResources().getColor(R.color.dialog_button_color));
                        } else {
                            okButton.setEnabled(false);
                            okButton.setTextColor(Color.GRAY);
                        }
                    }

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                        // Disables the button before every edit; afterTextChanged then enables it
                        // again if the new text is not blank.
                        okButton.setEnabled(false);
                        okButton.setTextColor(Color.GRAY);
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                    }
                });
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setNegativeButton(int textId, OnClickListener listener) {
            setNegativeButton(context.getResources().getString(textId), listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setPositiveButton(int textId, OnClickListener listener) {
            setPositiveButton(context.getResources().getString(textId), listener);
            return this;
        }

        // 设置确认按钮
        @Override
        public AlertDialog.Builder setPositiveButton(CharSequence text, final OnClickListener listener) {
            if (this.normalDialog) {
                MXVariableTextView okButton = (MXVariableTextView)view.findViewById(R.id.dialog_ok);
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(text);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClick(dialog, view.getId());
                        }
                        dialog.dismiss();
                    }
                });
            }
            return this;
        }

        // 设置取消按钮
        @Override
        public AlertDialog.Builder setNegativeButton(CharSequence text, final OnClickListener listener) {
            if (this.normalDialog) {
                // Works like setPositiveButton but on the dialog_cancel view.
                MXVariableTextView okButton = (MXVariableTextView)view.findViewById(R.id.dialog_cancel);
                okButton.setVisibility(View.VISIBLE);
                okButton.setText(text);
                okButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onClick(dialog, view.getId());
                        }
                        dialog.dismiss();
                    }
                });
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(int messageId) {
            setMessage(context.getResources().getString(messageId));
            return this;
        }

        @Override
        public AlertDialog.Builder setMessage(CharSequence message) {
            // Empty or null text hides the whole message container of the current layout and
            // returns without storing anything, so a later setItems does not restore a message.
            if (TextUtils.isEmpty(message)) {
                view.findViewById(R.id.main_message_container).setVisibility(View.GONE);
                return this;
            }
            dialogMessage = String.valueOf(message);
            if (normalDialog || itemDialog) {
                MXVariableTextView contentView = view != null ? ((MXVariableTextView)view.findViewById(R.id.main_message)) : null;
                if (contentView != null) {
                    contentView.setText(message);
                }
            }
            return this;
        }

        @Override
        public AlertDialog.Builder setItems(int itemsId, OnClickListener listener) {
            setItems(context.getResources().getStringArray(itemsId), listener);
            return this;
        }

        @Override
        public AlertDialog.Builder setItems(final CharSequence[] items, final OnClickListener listener) {
            // Same mode switch and replay of title and message as setCustomSelectedView, but rows
            // come from a plain ArrayAdapter on dialog_list_text_layout, so no row shows a
            // selection mark.
            normalDialog = false;
            itemDialog = true;
            view = inflater.inflate(R.layout.dialog_item_layout, null);
            ListView listView = ((ListView)view.findViewById(R.id.list));
            listView.setAdapter(new ArrayAdapter<CharSequence>(context, R.layout.dialog_list_text_layout, R.id.text_item,
                    items));
            this.setView(view);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    listener.onClick(dialog, position);
                    dialog.dismiss();
                }
            });

            if (!TextUtils.isEmpty(dialogTitle)) {
                setTitle(dialogTitle);
            }

            if (!TextUtils.isEmpty(dialogMessage)) {
                setMessage(dialogMessage);
            }
            return this;
        }
    }
}
