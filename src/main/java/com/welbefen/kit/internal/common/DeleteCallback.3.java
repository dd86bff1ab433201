package com.welbefen.kit.internal.common;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

/**
 * On server confirmation, shows a toast and drops the deleted item from the activity's list. A
 * failure gets only the default handling.
 */
class DeleteCallback extends WBViewCallBack {
   final DeleteConfirmListener listener;

   DeleteCallback(DeleteConfirmListener listener, Context context) {
      super(context);
      this.listener = listener;
   }

   @Override
   public void failure(MXError e) {
      super.failure(e);
   }

   @Override
   public void success(Object object) {
      WBSysUtils.toast(this.listener.activity, R.string.mx_safety_deposit_box_delete, 0);
      SafetyDepositBoxNewActivity.removeFromList(this.listener.activity, this.listener.object);
   }
}
