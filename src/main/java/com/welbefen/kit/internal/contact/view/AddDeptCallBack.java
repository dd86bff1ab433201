/*
 * Callback for the add-department request that AddDeptClickListener starts. On success it shows
 * the add-success string as a toast through WBSysUtils, using the context given to the
 * WBViewCallBack constructor.
 */
package com.welbefen.kit.internal.contact.view;

import android.content.Context;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;
import com.welbefen.kit.internal.core.service.WBViewCallBack;

class AddDeptCallBack extends WBViewCallBack {
   final AddDeptClickListener clickListener;

   AddDeptCallBack(AddDeptClickListener clickListener, Context context) {
      super(context);
      this.clickListener = clickListener;
   }

   public void success(Object results) {
      Context context = this.mContext;
      WBSysUtils.toast(context, context.getString(R.string.mx_toast_add_success), 0);
   }
}
