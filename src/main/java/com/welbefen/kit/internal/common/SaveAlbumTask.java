/*
 * Saves the menu's image to the album in the background. It tries the original first and records a
 * success in savedList; otherwise it saves only if some image has loaded, and if none has, it
 * toasts to try later.
 */
package com.welbefen.kit.internal.common;

import android.text.TextUtils;
import android.widget.Toast;

import com.welbefen.kit.R;
import com.welbefen.kit.internal.common.util.WBSysUtils;

import unnamed.FileUtils2;

class SaveAlbumTask implements Runnable {
        final MenuItemClickListener menuListener;

        SaveAlbumTask(MenuItemClickListener menuListener) {
            this.menuListener = menuListener;
        }

        @Override
        public void run() {
            // Same original-first rule as the save button in onPageSelected: a failed original
            // save falls through to the loaded-image check.
            if (menuListener.imageUrl.isOriginal_image() && !TextUtils.isEmpty(menuListener.imageUrl.getOrignalUrl())) {
                if (FileUtils2.saveImageFile(menuListener.activity, menuListener.imageUrl.getOrignalUrl(), menuListener.imageUrl.getNormalUrl())) {
                    menuListener.activity.savedList.add(menuListener.imageUrl);
                    return;
                }
            }
            if (menuListener.activity.loadedImage) {
                FileUtils2.saveImageFile(menuListener.activity, menuListener.imageUrl.getOrignalUrl(), menuListener.imageUrl.getNormalUrl());
            } else {
                WBSysUtils.toast(menuListener.activity, menuListener.activity.getString( R.string
                        .mx_toast_img_download_not_complete_try_later), Toast.LENGTH_SHORT);
            }
        }
    }
