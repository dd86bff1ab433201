/*
 * Builds content URIs for the pan_store table served by PanStoreProvider. The authority is read
 * once from the app's own manifest entry for PanStoreProvider and cached in a static field shared
 * by every caller. It is then joined with the table path, and item URIs append a row id to that
 * base.
 */
package com.welbefen.kit.internal.pan.db;

import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.provider.BaseColumns;

import com.welbefen.kit.utils.logutils.MXLog;

public class PanStoreContract {

    protected final static String TABLE_NAME     = "pan_store";
    /**
     * Null until the first getContentUri call; after that it is reused for the life of the
     * process, whichever Context is passed later.
     */
    protected static String       cachedAuthority;

    public final static class PanStoreColumns implements BaseColumns {

        public static final String PATH_SEGMENT = TABLE_NAME;

        public static Uri getContentUri(Context context) {
            if (cachedAuthority == null) {
                cachedAuthority = lookupAuthority(context);
            }
            return Uri.parse("content://" + cachedAuthority).buildUpon().appendPath(PATH_SEGMENT)
                .build();
        }

        public static Uri getItemUri(Context context, long itemId) {
            return ContentUris.withAppendedId(getContentUri(context), itemId);
        }

        private static String lookupAuthority(Context context) {
            PackageInfo pi = null;
            try {
                pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PROVIDERS);
            } catch (PackageManager.NameNotFoundException e) {
                MXLog.e("mx_app_warning", e);
            }

            ProviderInfo[] providers = pi == null ? null : pi.providers;

            if (providers != null && providers.length > 0) {

                for (int i = 0; i < providers.length; i++) {
                    ProviderInfo p = providers[i];

                    if (PanStoreProvider.class.getName().equals(p.name)) {
                        return p.authority;
                    }
                }
            }

            // Reached when package info can't be read or no provider entry names PanStoreProvider,
            // so a lookup failure still yields a fixed default authority.
            return "com.welbefen.pan.store";
        }
    }
}
