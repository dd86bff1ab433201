package com.welbefen.kit.internal.pan.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.welbefen.kit.utils.logutils.MXLog;

public class PanStoreProvider extends ContentProvider {

    /**
     * Matchers for URIs
     */

    private static final int MATCH_PAN_STORE    = 100;
    private UriMatcher       uriMatcher         = null;

    public static String     authority;
    public static Uri        contentUri;

    /**
     * Synchronized so that concurrent first calls build the matcher only once.
     */
    private synchronized UriMatcher getUriMatcher() {
        if (uriMatcher == null) {
            initUriMatcher();
        }
        return uriMatcher;
    }

    /**
     * If package info can't be read or no provider entry names this class, the matcher stays empty
     * and every URI reports NO_MATCH.
     */
    private void initUriMatcher() {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        PackageInfo pi = null;
        try {
            pi = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(),
                PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            MXLog.e("mx_app_warning", e);
        }

        ProviderInfo[] providerInfos = pi == null ? null : pi.providers;

        if (providerInfos != null && providerInfos.length > 0) {

            for (int i = 0; i < providerInfos.length; i++) {
                ProviderInfo p = providerInfos[i];

                if (PanStoreProvider.class.getName().equals(p.name)) {
                    authority = p.authority;
                    uriMatcher.addURI(p.authority, PanStoreContract.PanStoreColumns.PATH_SEGMENT,
                        MATCH_PAN_STORE);
                    // Only the first provider entry naming this class is registered.
                    break;
                }
            }
        }

    }

    @Override
    public int delete(Uri uri, String s, String[] as) {
        int match = this.getUriMatcher().match(uri);
        switch (match) {
        case MATCH_PAN_STORE:
            return PanStoreDatabase.getInstance(this.getContext()).delete(
                PanStoreContract.TABLE_NAME, s, as);
        default:
            return -1;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        int match = getUriMatcher().match(uri);
        switch (match) {
        case MATCH_PAN_STORE:
            long id = PanStoreDatabase.getInstance(getContext()).insert(
                PanStoreContract.TABLE_NAME, null, values);
            if (id > 0) {
                Uri _uri = PanStoreContract.PanStoreColumns.getItemUri(getContext(), id);
                return _uri;
            }
            break;
        default:
            throw new SQLException("Unknown uri: " + uri);
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = getUriMatcher().match(uri);
        Cursor result = null;
        switch (match) {
        // Selection and sort order pass straight to the table query with no grouping; the cursor
        // is returned open for the resolver to close.
        case MATCH_PAN_STORE:
            result = PanStoreDatabase.getInstance(getContext()).query(
                PanStoreContract.TABLE_NAME, projection, selection, selectionArgs, sortOrder);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {

        int match = this.getUriMatcher().match(uri);

        switch (match) {
        case MATCH_PAN_STORE:
            return PanStoreDatabase.getInstance(this.getContext()).update(
                PanStoreContract.TABLE_NAME, values, selection, selectionArgs);
        default:
            return -1;
        }
    }
}
