/*
 * Asks the provider of a content uri for its display-name column and returns that name when it is
 * non-null. Otherwise it falls back to the uri's last path segment. Uris with any other scheme
 * skip the query. A failed query is caught so the fallback still runs, and the finally block
 * closes any cursor that was opened, including when the name is returned.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * The file name a uri shows: the provider's display name, else the uri's last path segment.
 */
public final class UriFileNameResolver {

    private UriFileNameResolver() {
    }

    public static String getFileNameByUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // A column index below zero or a null name falls through to the path fallback
                    // instead of returning null.
                    if (index >= 0 && cursor.getString(index) != null) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                // fall back to the path
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri.getLastPathSegment();
    }
}
