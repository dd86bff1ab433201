/*
 * Shows the user's safety deposit box entries as a paged list loaded from the server with
 * CloudFileDownloader, keeping every loaded item in collectionItems and the subset marked for
 * display in displayedItems. Each load or removal rebuilds displayedItems from collectionItems on
 * the UI thread and notifies the adapter. Tapping an entry opens the editor for text, file, image
 * and video entries, toggles playback for voice clips, or opens a link, location or interactive
 * app. A long press leads to a delete dialog. A saved new entry or edit comes back through
 * onActivityResult, which reloads from the first page.
 */
package com.welbefen.kit.internal.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.welbefen.kit.MXDataPlugin;
import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.api.internal.NativeOperation;
import com.welbefen.kit.internal.common.bean.CollectionObject;
import com.welbefen.kit.internal.core.service.WBViewCallBack;
import com.welbefen.kit.internal.im.bean.LocationData;
import com.welbefen.kit.plugin.web.MXWebActivity;
import com.welbefen.kit.ui.appcenter.internal.UrlAppLaunchHelper;
import com.welbefen.kit.ui.chat.LocationShowActivity;
import com.welbefen.kit.ui.widget.MXDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CloudFileDownloader;

public class SafetyDepositBoxNewActivity extends MXCollectionActivity {
   /**
    * Request codes for the editor; onActivityResult reloads the list only for these two codes, and
    * only when the editor returns RESULT_OK.
    */
   private static final int REQUEST_CODE_NEW = 1000;
   private static final int REQUEST_CODE_EDIT = 1001;
   /**
    * Server page size; a page shorter than this marks the end of the data, for example 13 items
    * out of 20 clears hasMore.
    */
   private static final int PAGE_SIZE = 20;

   /**
    * Rebuilds the visible list from all loaded items, then updates the empty image and the
    * adapter; posting to the UI thread means callers on any thread only touch the views from that
    * thread.
    */
   private void refreshCollectionList() {
      this.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            // displayedItems is derived state that is cleared and refilled on every call, so code
            // should never add items to it directly.
            SafetyDepositBoxNewActivity.this.displayedItems.clear();
            SafetyDepositBoxNewActivity.this.displayedItems.addAll(SafetyDepositBoxNewActivity.this.collectionItems);
            Iterator it = SafetyDepositBoxNewActivity.this.displayedItems.iterator();

            while(it.hasNext()) {
               CollectionObject obj = (CollectionObject)it.next();
               // Items hidden from the list stay in collectionItems, so they can still be gathered
               // by waterline id when an entry is opened for editing.
               if (!obj.isShowAtList()) {
                  it.remove();
               }
            }

            if (SafetyDepositBoxNewActivity.this.displayedItems.isEmpty()) {
               SafetyDepositBoxNewActivity.this.emptyImage.setVisibility(View.VISIBLE);
            } else {
               SafetyDepositBoxNewActivity.this.emptyImage.setVisibility(View.GONE);
            }

            SafetyDepositBoxNewActivity.this.collectionAdapter.notifyDataSetChanged();
         }
      });
   }

   // Lets the delete callback remove an item after the server confirmed the deletion.
   static void removeFromList(SafetyDepositBoxNewActivity activity, CollectionObject object) {
      activity.removeItem(object);
   }

   /**
    * Removes every loaded item whose waterline id matches (all parts of the entry), then refreshes
    * the list.
    */
   private void removeItem(CollectionObject object) {
      // Removing through the iterator avoids a ConcurrentModificationException while walking the
      // list.
      Iterator it = this.collectionItems.iterator();

      while(it.hasNext()) {
         if (((CollectionObject)it.next()).getWaterlineId() == object.getWaterlineId()) {
            it.remove();
         }
      }

      // collectionItems changed, so the displayed copy must be rebuilt or the removed entry would
      // still show.
      this.refreshCollectionList();
   }

   private void initView() {
      this.searchButton.setVisibility(View.GONE);
      this.titleView.setText(this.getString(R.string.mx_setting_safety_deposit_box_header_title));
      ImageButton add = (ImageButton)this.findViewById(R.id.right_btn_new_public_account);
      add.setVisibility(View.VISIBLE);
      // The add button opens an empty editor, and its RESULT_OK under REQUEST_CODE_NEW triggers a
      // reload.
      add.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            Intent intent = new Intent(SafetyDepositBoxNewActivity.this, SafetyDepositBoxEditActivity.class);
            SafetyDepositBoxNewActivity.this.startActivityForResult(intent, REQUEST_CODE_NEW);
         }
      });
      this.listView.setLongClickable(true);
      this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
         @Override
         public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A position equal to the number of displayed items lies one past the last entry, for
            // example position 5 with 5 items; the press is consumed without a dialog.
            if (position == SafetyDepositBoxNewActivity.this.displayedItems.size()) {
               return true;
            } else {
               CollectionObject object = SafetyDepositBoxNewActivity.this.displayedItems.get(position);
               if (object != null) {
                  SafetyDepositBoxNewActivity.this.showDeleteDialog(object);
                  return true;
               } else {
                  // A null entry returns false, so the press is not consumed.
                  return false;
               }
            }
         }
      });
      this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The same one-past-the-end position as in the long-press handler opens nothing.
            if (position == SafetyDepositBoxNewActivity.this.displayedItems.size()) {
               return;
            }

            CollectionObject object = SafetyDepositBoxNewActivity.this.displayedItems.get(position);
            String type = object.getMessage_type();
            int message_id = object.getMessage_id();
            // Text, file, image and video entries skip to the final else and open in the editor;
            // the other types are handled in the branches below, and a type matching none of them
            // does nothing.
            if (!"text_message".equals(type) && !"file".equals(type) && !"image".equals(type) && !"video".equals(type) && !"file".equals(type)) {
               if ("voice_file".equals(type)) {
                  // Voice clips toggle playback in the adapter by list position instead of opening
                  // a screen.
                  SafetyDepositBoxNewActivity.this.collectionAdapter.toggleVoice(position);
               } else if (!"link".equals(type) && !"thread".equals(type)) {
                  Intent intent;
                  if ("plugin_message".equals(type)) {
                     // The title is passed through Html.fromHtml before being parsed as JSON; only
                     // plugins whose key is mx_location open a screen.
                     JSONObject jsonPlugin = JSON.parseObject(String.valueOf((new StringBuilder()).append(Html.fromHtml(object.getTitle()))));
                     if (((String)jsonPlugin.get("key")).equals("mx_location")) {
                        double longitude = 0.0D;
                        double latitude = 0.0D;
                        String name = null;
                        String address = null;
                        String base64Img = null;
                        JSONObject json = JSON.parseObject(jsonPlugin.getString("data"));
                        // Without a data object the location opens with 0.0 coordinates and a null
                        // name, address and image.
                        if (json != null) {
                           longitude = json.getDoubleValue("MXLongitude");
                           latitude = json.getDoubleValue("MXLatitude");
                           name = json.getString("MXLocationName");
                           address = json.getString("MXLocationAddress");
                           base64Img = json.getString("MXLocationImage");
                        }

                        intent = new Intent(view.getContext(), LocationShowActivity.class);
                        LocationData temp = new LocationData();
                        temp.latitude = latitude;
                        temp.longitude = longitude;
                        temp.name = name;
                        temp.address = address;
                        temp.base64Img = base64Img;
                        temp.msgId = message_id;
                        intent.putExtra("intent_params", temp);
                        SafetyDepositBoxNewActivity.this.startActivity(intent);
                     }
                  } else if ("interact_message".equals(type)) {
                     String app_url = object.getApp_url();
                     String url = object.getUrl();
                     NativeOperation operation = new NativeOperation();
                     // The topic flag and conversation id, as a string, are added to the
                     // operation's extra parameters before it is built from app_url and launched.
                     operation.getExtParamMap().put("isConversationTopicMessage", "true");
                     operation.getExtParamMap().put("conversation_id", String.valueOf(object.getConversation_id()));
                     operation.construct(app_url);
                     UrlAppLaunchHelper.getInstance().launchAnyUrl(SafetyDepositBoxNewActivity.this, operation, app_url, url, false);
                  }
               } else if (object.getMessage_id() > 0) {
                  ShareLink shareLink = new ShareLink();
                  shareLink.setTitle(object.getTitle());
                  shareLink.setThumbnail(object.getThumbnail_url());
                  shareLink.setUrl(object.getUrl());
                  shareLink.setAppUrl(object.getApp_url());
                  MXDataPlugin.MXShareLinkListener shareLinkListener = MXDataPlugin.getInstance().getMXShareLinkListener();
                  // A registered listener that returns true takes over the click; otherwise, or
                  // with no listener, the kit launches the link itself.
                  if (shareLinkListener == null || !shareLinkListener.onLinkClicked(SafetyDepositBoxNewActivity.this, shareLink)) {
                     NativeOperation operation = new NativeOperation();
                     operation.construct(shareLink.getAppUrl());
                     // The web view opens only when launchAnyUrl reports that it did not launch
                     // and a non-empty URL exists, and it carries the share data and the
                     // operation's URL parameters.
                     if (!UrlAppLaunchHelper.getInstance().launchAnyUrl(SafetyDepositBoxNewActivity.this, operation, shareLink.getAppUrl(), shareLink.getUrl(), true) && shareLink.getUrl() != null && !"".equals(shareLink.getUrl())) {
                        Intent webIntent = new Intent(SafetyDepositBoxNewActivity.this, MXWebActivity.class);
                        webIntent.putExtra("MXKIT_WEB_LAUNCH_URL", shareLink.getUrl());
                        webIntent.putExtra("MXKIT_WEB_SHARE_GRAPH", shareLink);
                        webIntent.putExtra("MXKIT_WEB_LAUNCH_EXT_PARAMS", operation.getExtParamForUrl());
                        SafetyDepositBoxNewActivity.this.startActivity(webIntent);
                     }
                  }
               } else if (object.getUrl() != null && !"".equals(object.getUrl())) {
                  // Messages without a positive id open their URL in the web view with no share
                  // data.
                  Intent intent = new Intent(SafetyDepositBoxNewActivity.this, MXWebActivity.class);
                  intent.putExtra("MXKIT_WEB_LAUNCH_URL", object.getUrl());
                  SafetyDepositBoxNewActivity.this.startActivity(intent);
               }
            } else {
               // Editable entries: open the editor with all parts sharing the same waterline id.
               ArrayList<CollectionObject> readList = new ArrayList<>();
               // Parts are collected from collectionItems, not displayedItems, so parts hidden
               // from the list still reach the editor.
               Iterator it = SafetyDepositBoxNewActivity.this.collectionItems.iterator();

               while(it.hasNext()) {
                  CollectionObject co = (CollectionObject)it.next();
                  if (co.getWaterlineId() == object.getWaterlineId()) {
                     readList.add(co);
                  }
               }

               Intent intent = new Intent(SafetyDepositBoxNewActivity.this, SafetyDepositBoxEditActivity.class);
               intent.putExtra("safe_box_edit_data", readList);
               intent.putExtra("safe_box_edit_id", object.getWaterlineId());
               // The parts, waterline id and update flag go to the editor, whose RESULT_OK then
               // comes back under REQUEST_CODE_EDIT.
               intent.putExtra("safe_box_edit_update", true);
               SafetyDepositBoxNewActivity.this.startActivityForResult(intent, REQUEST_CODE_EDIT);
            }

         }
      });
   }

   @Override
   protected void showDeleteDialog(CollectionObject object) {
      MXDialog.Builder builder = new MXDialog.Builder(this);
      // A null object shows no dialog. Confirming hands the item to DeleteConfirmListener, and
      // cancelling only dismisses the dialog.
      if (object != null) {
         builder.setMessage(R.string.mx_safety_deposit_box_ask_delete);
         builder.setPositiveButton(R.string.mx_ok, new DeleteConfirmListener(this, object));
         builder.setNegativeButton(R.string.mx_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();
            }
         });
         builder.create().show();
      }
   }

   @Override
   protected synchronized void loadMore() {
      this.loadingBar.setVisibility(View.VISIBLE);
      // The waterline id of the last loaded item is the paging cursor; with nothing loaded, -1 is
      // sent, the same value reloadCollections uses for the first page.
      int id = -1;
      if (!this.collectionItems.isEmpty()) {
         id = this.collectionItems.get(this.collectionItems.size() - 1).getWaterlineId();
      }

      (new CloudFileDownloader()).loadStrongBoxMessages(id, PAGE_SIZE, new WBViewCallBack(this) {
         @Override
         public void failure(MXError e) {
            // A failed page stops further paging until onActivityResult re-arms hasMore.
            SafetyDepositBoxNewActivity.this.hasMore = false;
            super.failure(e);
            SafetyDepositBoxNewActivity.this.loadingBar.setVisibility(View.GONE);
         }

         @Override
         public void success(Object object) {
            SafetyDepositBoxNewActivity.this.loadingBar.setVisibility(View.GONE);
            if (object != null) {
               List<CollectionObject> tempList = (List)object;
               if (!tempList.isEmpty()) {
                  // New pages are appended, so the last item's id becomes the cursor for the next
                  // call.
                  SafetyDepositBoxNewActivity.this.collectionItems.addAll(tempList);
                  SafetyDepositBoxNewActivity.this.refreshCollectionList();
                  // A full page of 20 keeps hasMore true; a shorter page, an empty list or a null
                  // result ends paging.
                  if (tempList.size() < PAGE_SIZE) {
                     SafetyDepositBoxNewActivity.this.hasMore = false;
                  } else {
                     SafetyDepositBoxNewActivity.this.hasMore = true;
                  }
               } else {
                  SafetyDepositBoxNewActivity.this.hasMore = false;
               }
            } else {
               SafetyDepositBoxNewActivity.this.hasMore = false;
            }

         }
      });
   }

   @Override
   protected void reloadCollections() {
      // Starts again from the first page with cursor -1 and replaces the loaded items instead of
      // appending to them.
      this.loadingBar.setVisibility(View.VISIBLE);
      (new CloudFileDownloader()).loadStrongBoxMessages(-1, PAGE_SIZE, new WBViewCallBack(this) {
         @Override
         public void failure(MXError e) {
            // On failure the loaded items are left unchanged and only the empty image is shown.
            super.failure(e);
            SafetyDepositBoxNewActivity.this.loadingBar.setVisibility(View.GONE);
            SafetyDepositBoxNewActivity.this.emptyImage.setVisibility(View.VISIBLE);
         }

         @Override
         public void success(Object object) {
            SafetyDepositBoxNewActivity.this.loadingBar.setVisibility(View.GONE);
            if (object != null) {
               List<CollectionObject> tempList = (List)object;
               if (!tempList.isEmpty()) {
                  SafetyDepositBoxNewActivity.this.collectionItems.clear();
                  SafetyDepositBoxNewActivity.this.collectionItems.addAll(tempList);
                  SafetyDepositBoxNewActivity.this.refreshCollectionList();
                  if (tempList.size() < PAGE_SIZE) {
                     SafetyDepositBoxNewActivity.this.hasMore = false;
                  }
               } else {
                  // An empty first page still clears the old items and refreshes, so deleted
                  // entries disappear; the empty image is then also set directly.
                  SafetyDepositBoxNewActivity.this.collectionItems.clear();
                  SafetyDepositBoxNewActivity.this.collectionItems.addAll(tempList);
                  SafetyDepositBoxNewActivity.this.refreshCollectionList();
                  SafetyDepositBoxNewActivity.this.emptyImage.setVisibility(View.VISIBLE);
               }
            } else {
               // A null result leaves the old items in place.
               SafetyDepositBoxNewActivity.this.emptyImage.setVisibility(View.VISIBLE);
            }

         }
      });
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Both a new entry and an edit reload from the start, and hasMore is
      // re-armed first because reload never sets it to true.
      if (resultCode == RESULT_OK) {
         if (requestCode == REQUEST_CODE_NEW || requestCode == REQUEST_CODE_EDIT) {
            this.hasMore = true;
            this.reloadCollections();
         }

      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // initView configures inherited views and listeners, so it is called after super.onCreate.
      this.initView();
   }
}
