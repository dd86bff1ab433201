/*
 * Exposes stored attachment files to other apps through read-only content URIs. The static
 * builders make the URIs, and openFile turns them back into files through getAttachmentFile. That
 * path checks both segments before resolving them inside the account's attachment folder. query
 * reports the file's name and size, and the write operations change nothing.
 */
package com.welbefen.kit.mail.k9.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.welbefen.kit.mail.MXMail;
import com.welbefen.kit.mail.k9.Account;
import com.welbefen.kit.mail.k9.mail.internet.MimeUtils;
import com.welbefen.kit.mail.k9.mail.store.StorageManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves the stored attachments of the mail accounts as content://<authority>/<account>/<id>, the
 * authority being "com.fsck.k9.mx.attachmentprovider" in the app's own package and
 * "<package>.com.fsck.k9.mx.attachmentprovider" in another.
 */
public class AttachmentProvider extends ContentProvider {

    /**
     * For example, an app with package "org.example.mail" gets
     * "org.example.mail.com.fsck.k9.mx.attachmentprovider"; only the single package name tested
     * here gets the bare authority.
     */
    private static String authority() {
        String pkg = MXMail.app.getPackageName();
        return "com.welbefen.client".equals(pkg) ? "com.fsck.k9.mx.attachmentprovider" : pkg + ".com.fsck.k9.mx.attachmentprovider";
    }

    public static Uri getAttachmentUri(Account account, long id) {
        return new Uri.Builder().scheme("content").authority(authority())
                .appendPath(account.getUuid()).appendPath(Long.toString(id)).build();
    }

    /**
     * The extra "VIEW" segment is ignored when resolving, because openFile and query read only
     * segments 0 and 1.
     */
    public static Uri getAttachmentUriForViewing(Account account, long id) {
        return getAttachmentUri(account, id).buildUpon().appendPath("VIEW").build();
    }

    private static File attachmentDirectory(String accountUuid) {
        return StorageManager.getInstance(MXMail.app).getAttachmentDirectory(accountUuid, StorageManager.INTERNAL_PROVIDER_ID);
    }

    /**
     * The stored file of an attachment.
     */
    public static File getAttachmentFile(String accountUuid, String attachmentId) throws FileNotFoundException {
        // Rejecting ".", ".." and any slash or backslash keeps each segment a single name, so the
        // result is a direct child of the account's attachment folder.
        if (!isPlainName(accountUuid) || !isPlainName(attachmentId)) {
            throw new FileNotFoundException(attachmentId);
        }
        File file = new File(attachmentDirectory(accountUuid), attachmentId);
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return file;
    }

    private static boolean isPlainName(String name) {
        return !name.equals(".") && !name.equals("..") && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    /**
     * The folder where an attachment is unpacked for viewing.
     */
    public static String getTempDirectoryPath(String accountUuid, String attachmentId) {
        // For example, this gives <database dir>/<uuid>.db_att/temp/<id>.
        return new File(new File(attachmentDirectory(accountUuid), "temp"), attachmentId).getAbsolutePath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        return ParcelFileDescriptor.open(getAttachmentFile(segments.get(0), segments.get(1)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same generic attachment type.
        return MimeUtils.DEFAULT_ATTACHMENT_MIME_TYPE;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        File file = new File(attachmentDirectory(segments.get(0)), segments.get(1));
        MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        if (file.exists()) {
            cursor.addRow(new Object[]{file.getName(), file.length()});
        }
        return cursor;
    }

    /**
     * Inserts return null and deletes and updates report zero rows, so nothing can be written
     * through this provider.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
