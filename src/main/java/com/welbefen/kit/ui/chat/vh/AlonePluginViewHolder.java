/*
 * Abstract message row that inflates its own layout and lets subclasses bind data into it.
 * createCurrentView inflates the row once and keeps its header, plugin container, selection button
 * and forward-click view in fields for subclasses to reuse. Subclasses implement init to fill the
 * row and call addPluginView to place their content, which only works after createCurrentView has
 * set pluginContent.
 */
package com.welbefen.kit.ui.chat.vh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;

import java.util.List;

import unnamed.ConversationMessageItemBase;

public abstract class AlonePluginViewHolder
    extends ConversationMessageItemBase {

  protected View currentView = null;

  protected LinearLayout pluginContent = null;

  protected Boolean isselected = false;

  protected ImageButton imgbtn_message_selected = null;

  protected View forwardView = null;

  protected LinearLayout mx_message_descript_header = null;

  @Override
  public final View createCurrentView(Context context) {
    // With a null parent, inflate returns the layout's root view itself, so currentView is both
    // the view returned and the one searched below.
    currentView = LayoutInflater.from(context).inflate(R.layout.mx_conversation_message_plugin_alone, null);
    mx_message_descript_header = (LinearLayout) currentView.findViewById(R.id.mx_message_descript_header);
    pluginContent = (LinearLayout) currentView.findViewById(R.id.plugin_content);
    imgbtn_message_selected = (ImageButton) currentView.findViewById(R.id.message_forward_selected);
    // The selection button goes to the base-class hook right after lookup, before forwardView is
    // resolved.
    onImageButtonCreated(imgbtn_message_selected);
    forwardView = currentView.findViewById(R.id.forward_click_view);
    return currentView;
  }

  protected void addPluginView(View view) {

    // Does nothing when called before createCurrentView or with a null view.
    if (pluginContent != null && view != null) {
      // Clearing first keeps at most one plugin view in the container when init runs again for
      // another message.
      pluginContent.removeAllViews();
      pluginContent.addView(view);
    }
  }

  public abstract void init(Context context, int position, List<ConversationMessage> conversationMessages,
      Boolean bshowconversation);

}
