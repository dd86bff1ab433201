package com.welbefen.kit.internal.common;

import android.content.DialogInterface;

import com.welbefen.kit.internal.common.bean.CollectionObject;

import unnamed.CloudFileDownloader;

/**
 * Positive button of the delete dialog. The list changes only after DeleteCallback reports
 * success.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {
   final SafetyDepositBoxNewActivity activity;
   final CollectionObject object;

   DeleteConfirmListener(SafetyDepositBoxNewActivity activity, CollectionObject object) {
      this.activity = activity;
      this.object = object;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      (new CloudFileDownloader()).deleteStrongBoxMessage(this.object, new DeleteCallback(this, this.activity));
      // Dismissed at once, without waiting for the server reply.
      dialog.dismiss();
   }
}
