/*
 * Provides a single text box for writing a message into the safety deposit box. It reuses the
 * new-message screen layout, hides the bottom bar and contact row, and stretches the scroll view
 * to fill the screen. Input length is capped by maxWords, taken from the circle manager, and a
 * count label shows the characters used against that cap. A draft is kept per identity: it is
 * restored when the screen opens, written on pause, and cleared once the server confirms the save.
 * The save button encrypts the text as a text_message, stores it through CloudFileDownloader, then
 * finishes with RESULT_OK.
 */
package com.welbefen.kit.internal.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welbefen.kit.MXUIEngine;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.circle.NewMessageActivity;
import com.welbefen.kit.internal.common.bean.UserAccount;
import com.welbefen.kit.internal.common.bean.im.ConversationMessage;
import com.welbefen.kit.internal.common.cache.MXCacheManager;
import com.welbefen.kit.internal.common.preference.cipher.MXPreferenceEngine;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.common.view.ConversationEditText;
import com.welbefen.kit.internal.common.view.NewMessageBottomBar;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

import unnamed.CloudFileDownloader;
import unnamed.ConversationMessageHelper;
import unnamed.EmojiUtils;

public class SaveTextActivity extends NewMessageActivity {
   protected ConversationEditText editText;
   protected TextView countTips;
   /**
    * This default applies only until onCreate replaces it from the circle manager, which happens
    * before initView builds the filter and the count label.
    */
   private int maxWords = 10;
   /**
    * Guards draft writing in onPause; it is cleared after a successful save so that finishing does
    * not write the sent text back as a draft.
    */
   protected boolean shouldSaveDraft = true;
   /**
    * -1 means no current user or identity; drafts are then neither restored nor saved.
    */
   protected int identityId = -1;
   private CloudFileDownloader dataService;

   private void initData() {
      if (this.identityId != -1) {
         // The draft is keyed by identity id; a null or empty draft leaves the field and the count
         // as initView set them.
         String strongBoxMessage = MXPreferenceEngine.getInstance(this).getStrongBoxMessageDraft(this.identityId);
         if (strongBoxMessage != null && !"".equals(strongBoxMessage)) {
            Editable text = this.editText.getEditableText();
            // The draft passes through EmojiUtils.parseEmoji before insertion. The TextWatcher is
            // attached only after initData, so the count is set here by hand from the field's
            // length after insertion.
            text.append(EmojiUtils.parseEmoji(this, strongBoxMessage, this.editText.getTextSize()));
            String amount = String.valueOf(this.editText.getText());
            if (amount.length() == 0) {
               this.countTips.setText((new StringBuilder()).append("0/").append(this.maxWords).toString());
            } else {
               this.countTips.setText((new StringBuilder()).append(amount.length()).append("/").append(this.maxWords).toString());
            }
         }

      }
   }

   /**
    * Opens this screen for a result; the caller receives RESULT_OK after a successful save.
    */
   public static void start(Activity context, int requestCode) {
      Intent intent = new Intent(context, SaveTextActivity.class);
      context.startActivityForResult(intent, requestCode);
   }

   @Override
   public void performSend() {
   }

   protected void sendToSafetyDepositBox() {
      // Surrounding whitespace is trimmed, so text made only of spaces counts as empty and shows a
      // toast.
      String text = this.editText.getText().toString().trim();
      if (text.length() == 0) {
         WBSysUtils.toast(this, this.getResources().getString(R.string.mx_toast_message_content_needed), 0);
      } else {
         ConversationMessage cm = new ConversationMessage();
         cm.setMessage_type("text_message");
         cm.setBody_text(text);
         // The creation time is the current epoch milliseconds as a string.
         cm.setCreated_at((System.currentTimeMillis()) + "");
         UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
         // With no current user or identity, nothing is sent and no message is shown.
         if (ua == null || ua.getCurrentIdentity() == null) {
            return;
         }

         final int currentIdentityId = ua.getCurrentIdentity().getId();
         cm.setSender_id(currentIdentityId);
         // The message is encrypted before upload, and the encrypted string is what the server
         // receives.
         String data = ConversationMessageHelper.getInstance().encryptSingleMessage(this, cm, false);
         this.dataService.saveStrongBoxMessage(data, new WBViewCallBack(this) {
            @Override
            public void failure(MXError e) {
               // On failure the screen stays open with the text and the draft flag unchanged.
               super.failure(e);
            }

            @Override
            public void success(Object object) {
               super.success(object);
               WBSysUtils.toast(SaveTextActivity.this, SaveTextActivity.this.getResources().getString(R.string.mx_conversation_save_to_safety_deposit_box), 0);
               // Cleared before finish so that the following onPause does not save the sent text
               // as a draft again.
               SaveTextActivity.this.shouldSaveDraft = false;
               if (currentIdentityId != -1) {
                  MXPreferenceEngine.getInstance(this.mContext).clearStrongBoxMessageDraft(currentIdentityId);
               }

               SaveTextActivity.this.setResult(Activity.RESULT_OK);
               SaveTextActivity.this.finish();
            }
         });
      }
   }

   @SuppressLint({"InflateParams"})
   protected void initView() {
      RelativeLayout pluginRelativeLayout = (RelativeLayout)this.rootView.findViewById(R.id.plugin);
      View pluginView = LayoutInflater.from(this).inflate(R.layout.mx_new_message_sub_text, (ViewGroup)null);
      pluginRelativeLayout.addView(pluginView);
      NewMessageBottomBar bottomBar = (NewMessageBottomBar)this.rootView.findViewById(R.id.new_message_bottombar);
      bottomBar.setVisibility(View.GONE);
      ScrollView scrollView = (ScrollView)this.rootView.findViewById(R.id.new_message_scroll_view);
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
      // -1 is MATCH_PARENT, so the scroll view fills its parent in both directions now that the
      // bottom bar is hidden.
      lp.width = -1;
      lp.height = -1;
      scrollView.setLayoutParams(lp);
      this.sendContactLayout.setVisibility(View.GONE);
      this.editText = (ConversationEditText)pluginView.findViewById(R.id.text);
      this.countTips = (TextView)pluginView.findViewById(R.id.count_tips);
      String amount = String.valueOf(this.editText.getText());
      if (amount.length() == 0) {
         this.countTips.setText((new StringBuilder()).append("0/").append(this.maxWords).toString());
      } else {
         this.countTips.setText((new StringBuilder()).append(amount.length()).append("/").append(this.maxWords).toString());
      }

      // The LengthFilter caps typed and pasted input at maxWords characters.
      this.editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxWords)});
      this.titleLeftButton.setVisibility(View.VISIBLE);
      this.titleRightButton.setVisibility(View.VISIBLE);
      this.titleRightButton.setText(R.string.mx_save);
      this.titleRightButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            SaveTextActivity.this.sendToSafetyDepositBox();
         }
      });
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      UserAccount ua = MXCacheManager.getInstance().getCurrentUser();
      if (ua != null && ua.getCurrentIdentity() != null) {
         // identityId is set before initData, which needs it to find the draft.
         this.identityId = ua.getCurrentIdentity().getId();
      }

      this.maxWords = MXUIEngine.getInstance().getCircleManager().getMaxCircleWords();
      this.initView();
      this.initData();
      this.editText.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable s) {
         }

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The label counts characters, for example 7 typed with a cap of 140 gives 7/140.
            int currentLength = s.length();
            SaveTextActivity.this.countTips.setText((new StringBuilder()).append(currentLength).append("/").append(SaveTextActivity.this.maxWords).toString());
         }
      });
      // Created last in onCreate; in this class it is used only when the save button is pressed.
      this.dataService = new CloudFileDownloader();
   }

   @Override
   protected void onPause() {
      String text = this.editText.getText().toString().trim();
      // The trimmed text is written even when empty, replacing any older draft. The flag then
      // drops so later pauses skip the write until onResume re-arms it.
      if (this.identityId != -1 && this.shouldSaveDraft) {
         MXPreferenceEngine.getInstance(this).saveStrongBoxMessageDraft(text, this.identityId);
         this.shouldSaveDraft = false;
      }

      super.onPause();
   }

   @Override
   protected void onResume() {
      // Re-arms draft saving each time the screen returns to the foreground.
      this.shouldSaveDraft = true;
      super.onResume();
   }
}
