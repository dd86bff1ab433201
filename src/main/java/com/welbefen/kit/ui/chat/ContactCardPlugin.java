/*
 * Renders contact card chat messages stored as JSON, and creates new ones. getPluginView parses
 * the stored JSON and builds one of two cards. With no businessCardType it builds a telephone
 * card, and a tap hands the JSON to a dial-or-add-contact helper. Otherwise it builds a business
 * card with a remote avatar, and a tap opens a person profile from the numeric personID.
 * createPluginMessage opens the address-contact picker and turns each chosen contact into a
 * name/mobile JSON message keyed by getKey(), which is the telephone shape getPluginView reads
 * back.
 */
package com.welbefen.kit.ui.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXKit;
import com.welbefen.kit.R;
import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.AddressContact;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.callback.AddressContactsCallback;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageUtil;

/**
 * Card plugin.
 *
 */

public class ContactCardPlugin extends MXChatPlugin {

    @Override
    public View getPluginView(final Context context, String plugin_message, final int pos) {
        // Stays null when parsing throws or yields null, so the caller gets no view for unreadable
        // content rather than an exception.
        View view = null;
        JSONObject obj;
        try {
            obj = JSON.parseObject(plugin_message);
        } catch (Exception e) {
            return view;
        }
        if (obj == null) {
            return view;
        }
        view = LayoutInflater.from(context).inflate(R.layout.mx_chat_plugin_card, null);
        TextView name = (TextView) view.findViewById(R.id.name);
        TextView phone = (TextView) view.findViewById(R.id.phone);
        TextView type = (TextView) view.findViewById(R.id.type);
        ImageView avatar = (ImageView) view.findViewById(R.id.avatar);
        // A missing or empty businessCardType selects the telephone card; any non-empty value,
        // such as "1", selects the business card.
        String businessType = obj.getString("businessCardType");
        if (TextUtils.isEmpty(businessType)) {
            //telephone
            markReadMessage(context, pos);
            String contactName = obj.getString("name");
            String contactMobile = obj.getString("mobile");
            name.setText(contactName);
            phone.setText(contactMobile);
            type.setText(context.getString(R.string.mx_chat_card_telephone));
            phone.setVisibility(View.VISIBLE);
            avatar.setVisibility(View.VISIBLE);
            avatar.setImageResource(R.drawable.mx_default_icon_card_telephone);
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The whole parsed object goes to the helper, not only the mobile string, so
                    // the helper can read both name and mobile.
                    WBSysUtils.addPhoneToContactOrDial(context, obj);
                }
            });
        } else {
            //business
            final String avatarUrl = obj.getString("avatar");
            final String contactName = obj.getString("name");
            final String contactMobile = obj.getString("mobile");
            final String personId = obj.getString("personID");
            name.setText(contactName);
            phone.setText(contactMobile);
            type.setText(context.getString(R.string.mx_chat_card_business));
            avatar.setVisibility(View.VISIBLE);
            // The business card hides the phone line even though its text was set from mobile just
            // above.
            phone.setVisibility(View.GONE);
            // The stored avatar path is turned into an absolute URL and loaded asynchronously with
            // the kit's shared avatar display options.
            ImageLoader.getInstance().displayImage(ImageUtil.toAbsoluteUrl(avatarUrl), avatar, MXKit.getInstance().getAvatarDisplayImageOptions());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // An empty personID makes the tap do nothing. A non-numeric one such as "abc"
                    // makes parseInt throw, and the empty catch drops it after markReadMessage has
                    // already run.
                    if (!TextUtils.isEmpty(personId)) {
                        try {
                            markReadMessage(context, pos);
                            int person_id = Integer.parseInt(personId);
                            WBSysUtils.viewPersonInfo(context, person_id);
                        } catch (Exception e) {
                        }

                    }
                }
            });
        }


        return view;
    }

    @Override
    public View getPluginMessageView(Context context, String pluginMessge, int indexOfPluginArray, ConversationMessage conversationMessage, int seq) {
        return null;
    }

    @Override
    public void createPluginMessage(final Context context, final MXChatPluginMessageSender mxChatPluginMessageSender) {
        //获取通讯录
        MXAPI mxState = MXAPI.getInstance(context);
        // The string resource supplies the picker title; only onResult acts, and the success, fail
        // and loading callbacks are empty.
        mxState.selectAddressContacts(context, context.getString(R.string.mx_title_send_business_card), new AddressContactsCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail(MXError error) {

            }

            @Override
            public void onResult(List<AddressContact> datas) {
                // A null or empty selection sends nothing. Otherwise, for example, two chosen
                // contacts become a list of two messages sent in a single sendMultiMessage call.
                if (datas != null && !datas.isEmpty()) {
                    List<MXChatPluginMessge> messges = new ArrayList<MXChatPluginMessge>();
                    for (AddressContact con : datas) {
                        String contactName = con.getName();
                        String mobile = con.getPhoneNumber();
                        // No businessCardType key is written, so these messages render as
                        // telephone cards in getPluginView.
                        JSONObject obj = new JSONObject();
                        obj.put("name", contactName);
                        obj.put("mobile", mobile);
                        MXChatPluginMessge msg = new MXChatPluginMessge(obj.toJSONString(), getKey());
                        messges.add(msg);
                    }
                    mxChatPluginMessageSender.sendMultiMessage(messges);
                }
            }

            @Override
            public void onLoading() {

            }
        });

    }

}
