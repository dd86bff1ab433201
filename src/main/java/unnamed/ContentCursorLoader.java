/*
 * Runs a ContentResolver query off the UI thread and hands the result on as a CursorResult,
 * closing replaced, cancelled or reset cursors as the Android loader framework expects. With no
 * QueryArgs it runs one query built from the uri, projection, selection, args and sort order. With
 * QueryArgs, getState() picks one of several fixed queries on user id and exist_status: list rows
 * under a parent, resolve an item's parent, search names, or build a path by walking parent links.
 * The cancellation signal and the cached result are the state shared between the background load
 * and the UI-thread callbacks.
 */
package unnamed;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

public class ContentCursorLoader extends AsyncTaskLoader<CursorResult> {
    /**
     * Registered on each cursor that is handed back in a CursorResult, so a change to the data
     * marks the content changed and starts a new load while the loader is started.
     */
    final Loader<CursorResult>.ForceLoadContentObserver forceLoadObserver = new Loader.ForceLoadContentObserver();
    Uri uri;
    String[] projection;
    String selection;
    String[] selectionArgs;
    String sortOrder;
    /**
     * Non-null only while loadInBackground is running. It is read and written under
     * synchronized(this), so cancelLoadInBackground on another thread sees the current signal.
     */
    CancellationSignal cancellationSignal;
    /**
     * Last result passed to deliverResult. Its cursor is closed when it is replaced or on reset,
     * and onStartLoading delivers it again.
     */
    CursorResult cachedData;
    /**
     * When null, loadInBackground uses the plain fields; otherwise getState() selects the query
     * branch.
     */
    QueryArgs queryArgs;

    public ContentCursorLoader(final Context context) {
        super(context);
    }

    public ContentCursorLoader(final Context context,
                               final Uri uri,
                               final String[] projection,
                               final String selection,
                               final String[] selectionArgs,
                               final String sortOrder) {
        super(context);
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    /**
     * Setters only store the value, and it takes effect on the next load. onStartLoading starts a
     * load only if nothing is cached or the content changed, so a caller may need forceLoad.
     */
    public void setUri(final Uri uri) {
        this.uri = uri;
    }

    public void setSelection(final String selection) {
        this.selection = selection;
    }

    public void setQueryArgs(QueryArgs queryArgs) {
        this.queryArgs = queryArgs;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        // Cancels under the same lock loadInBackground uses. A load that has not yet created its
        // signal sees isLoadInBackgroundCanceled and throws, and a finished load has already
        // cleared the signal.
        synchronized (this) {
            if (this.cancellationSignal != null) {
                this.cancellationSignal.cancel();
            }
        }
    }

    public void setProjection(final String[] projection) {
        this.projection = projection;
    }

    public String[] getProjection() {
        return this.projection;
    }

    public QueryArgs getQueryArgs() {
        return queryArgs;
    }

    public void setSortOrder(final String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public String getSelection() {
        return this.selection;
    }

    public String[] getSelectionArgs() {
        return this.selectionArgs;
    }

    /* Runs on the UI thread */
    @Override
    public void deliverResult(final CursorResult cursorResult) {
        // After reset the result is unwanted, so its cursor is closed here and nothing is cached
        // or delivered.
        if (isReset()) {
            // An async query came in while the loader is stopped
            if (cursorResult != null && cursorResult.getCursor() != null) {
                cursorResult.getCursor().close();
            }
            return;
        }
        // The cache is replaced before delivery so onStartLoading can deliver it again. A null
        // result, which some branches return, clears the cache, so the next onStartLoading forces
        // a reload.
        CursorResult oldCursor = cachedData;
        cachedData = cursorResult;

        // 如果load状态开始，执行onLoadComplete
        if (isStarted()) {
            super.deliverResult(cursorResult);
        }

        // The old cursor is closed only after the new result has been delivered, so receivers have
        // already moved off it. The identity check keeps a result delivered again from
        // onStartLoading from having its own cursor closed.
        if (oldCursor != null && oldCursor != cursorResult && oldCursor.getCursor() != null && !oldCursor.getCursor().isClosed()) {
            oldCursor.getCursor().close();
        }
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public Uri getUri() {
        return this.uri;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public CursorResult loadInBackground() {
        // Checking for cancellation and creating the signal in one locked block means a concurrent
        // cancelLoadInBackground cannot miss a load that is just starting.
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            cancellationSignal = new CancellationSignal();
        }
        try {
            // Without QueryArgs, the configured fields are queried and the result carries no name,
            // id 0 and false.
            if (queryArgs == null) {
                Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
                if (cursor != null) {
                    try {
                        // Ensure the cursor window is filled.
                        cursor.getCount();
                        cursor.registerContentObserver(forceLoadObserver);
                    } catch (RuntimeException ex) {
                        // On failure the cursor is closed before rethrowing so it does not leak;
                        // each branch below repeats this pattern.
                        cursor.close();
                        throw ex;
                    }
                }
                // A null cursor is still wrapped; deliverResult, onCanceled and onReset check
                // getCursor() for null.
                return new CursorResult(cursor, null, 0, false);
            }
            // getCount() supplies current_user_id and getSequence() the parent, and isEnabled()
            // chooses rows whose type is "group" or all other rows. For example, count 3, sequence
            // 12 and enabled gives args {"3","12","Y","group"} with type = ?.
            if (queryArgs.getState() == 20002) {
                String checkPath = "current_user_id = ? and parent = ? and exist_status = ? " + "and ";
                if (queryArgs.isEnabled()) {
                    checkPath += "type = ? ";
                } else {
                    checkPath += "type != ? ";
                }
                String[] selectionArgs = new String[]{String.valueOf(queryArgs.getCount()),
                        String.valueOf(queryArgs.getSequence()), "Y", "group"};
                // No projection or sort order is passed here, unlike the configured query.
                Cursor cursor = getContext().getContentResolver().query(uri, null, checkPath, selectionArgs, null, cancellationSignal);
                if (cursor != null) {
                    try {
                        // Ensure the cursor window is filled.
                        cursor.getCount();
                        cursor.registerContentObserver(forceLoadObserver);
                    } catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                }
                // The result echoes the caller's content, sequence and enabled flag rather than
                // values read from the rows.
                return new CursorResult(cursor, queryArgs.getContent(), queryArgs.getSequence(), queryArgs.isEnabled());
            } else if (queryArgs.getState() == 20001) {
                Cursor cursor = null;
                long fid = 0;
                String name = null;
                boolean enabled = false;
                // Sequence 0 has no row of its own. When enabled, the non-group rows under parent
                // 0 are listed; otherwise null is returned, and deliverResult then clears the
                // cache.
                if (queryArgs.getSequence() == 0) {
                    if (queryArgs.isEnabled()) {
                        String checkPath = "current_user_id = ? and parent = ? and type != ? and exist_status = ?";
                        String[] selectionArgs = new String[]{String.valueOf(queryArgs.getCount()),
                                String.valueOf(queryArgs.getSequence()), "group", "Y"};
                        cursor = getContext().getContentResolver().query(uri, null, checkPath, selectionArgs, null, cancellationSignal);
                        if (cursor != null) {
                            try {
                                // Ensure the cursor window is filled.
                                cursor.getCount();
                                cursor.registerContentObserver(forceLoadObserver);
                            } catch (RuntimeException ex) {
                                cursor.close();
                                throw ex;
                            }
                        }
                        return new CursorResult(cursor, null, 0, false);
                    } else {
                        return null;
                    }
                } else {
                    String checkPath = "current_user_id = ? and fid = ? and exist_status = ? ";
                    String[] selectionArgs = new String[]{String.valueOf(queryArgs.getCount()), String.valueOf(queryArgs.getSequence()), "Y"};
                    // First lookup reads the item's own row; a null cursor or an empty result
                    // returns null.
                    Cursor tmp = getContext().getContentResolver().query(uri, null, checkPath, selectionArgs, null, cancellationSignal);
                    if (tmp != null) {
                        boolean moved = tmp.moveToFirst();
                        if (moved) {
                            fid = tmp.getLong(tmp.getColumnIndex("parent"));
                            String type = tmp.getString(tmp.getColumnIndex("type"));
                            enabled = TextUtils.equals(type, "group");
                            tmp.close();
                        } else {
                            tmp.close();
                            return null;
                        }
                    } else {
                        return null;
                    }
                    // A parent of 0 has no row, so name stays null.
                    if (fid != 0) {
                        checkPath = "current_user_id = ? and fid = ? and exist_status = ? ";
                        selectionArgs = new String[]{String.valueOf(queryArgs.getCount()), String.valueOf(fid), "Y"};
                        tmp = getContext().getContentResolver().query(uri, null, checkPath, selectionArgs, null, cancellationSignal);
                        if (tmp != null) {
                            boolean moved = tmp.moveToFirst();
                            if (moved) {
                                name = tmp.getString(tmp.getColumnIndex("name"));
                            }
                            tmp.close();
                        }
                    }
                    // For example, sequence 42 whose row has parent 7 and type "group" reads fid
                    // 7's name, then lists the group rows under parent 7 and returns (cursor, that
                    // name, 7, true).
                    if (enabled) {
                        checkPath = "current_user_id = ? and parent = ? and exist_status = ? " +
                                "and " + "type = ?";
                        selectionArgs = new String[]{String.valueOf(queryArgs.getCount()), String.valueOf(fid), "Y", "group"};
                        cursor = getContext().getContentResolver().query(uri, null, checkPath, selectionArgs, null, cancellationSignal);
                    } else {
                        checkPath = "current_user_id = ? and parent = ? and exist_status = ? " +
                                "and " + "type != ?";
                        selectionArgs = new String[]{String.valueOf(queryArgs.getCount()), String.valueOf(fid), "Y", "group"};
                        cursor = getContext().getContentResolver().query(uri, null, checkPath, selectionArgs, null, cancellationSignal);
                    }
                }
                if (cursor != null) {
                    try {
                        // Ensure the cursor window is filled.
                        cursor.getCount();
                        cursor.registerContentObserver(forceLoadObserver);
                    } catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                }
                return new CursorResult(cursor, name, fid, enabled);
            } else if (queryArgs.getState() == 20003) {
                String check = "current_user_id = ? and name like ? and exist_status = ? ";
                String[] args = new String[]{String.valueOf(queryArgs.getCount()), "%" + queryArgs.getKeyword() + "%", "Y"};

                Cursor cursor = getContext().getContentResolver().query(uri, null, check, args, null);

                if (cursor != null) {
                    try {
                        // Ensure the cursor window is filled.
                        cursor.getCount();
                        cursor.registerContentObserver(forceLoadObserver);
                    } catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                }
                // The six-argument result adds true and the keyword to the sequence.
                return new CursorResult(cursor, null, queryArgs.getSequence(), false, true, queryArgs.getKeyword());
            } else if (queryArgs.getState() == 20004) {
                long id = queryArgs.getSequence();
                String position = "";

                while (id != 0) {
                    String check = "current_user_id = ? and fid = ? and exist_status = ?";
                    String[] selectionArgs = new String[]{String.valueOf(queryArgs.getCount()), String.valueOf(id), "Y"};
                    Cursor cursor = getContext().getContentResolver().query(uri, null, check, selectionArgs, null);
                    if (cursor != null) {

                        boolean moved = cursor.moveToFirst();
                        if (moved) {
                            position = position + "/";
                            position = position + cursor.getString(cursor.getColumnIndex("name"));
                            id = cursor.getLong(cursor.getColumnIndex("parent"));
                        }
                        // The lookup cursor is closed before the break check, so it is released on
                        // both outcomes.
                        cursor.close();
                        if (!moved) {
                            break;
                        }
                    } else {
                        break;
                    }
                }

                // No observer is registered in this branch, so data changes do not reload the
                // path.
                return new CursorResult(position);
            } else {
                // Unrecognized states fall back to the configured query.
                Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder, cancellationSignal);
                if (cursor != null) {
                    try {
                        // Ensure the cursor window is filled.
                        cursor.getCount();
                        cursor.registerContentObserver(forceLoadObserver);
                    } catch (RuntimeException ex) {
                        cursor.close();
                        throw ex;
                    }
                }
                return new CursorResult(cursor, null, 0, false);
            }
        } finally {
            // The signal is cleared on every exit, exceptions included, so a later cancel cannot
            // reach a finished query.
            synchronized (this) {
                cancellationSignal = null;
            }
        }
    }

    /* Runs on the UI thread */
    @Override
    public void onCanceled(CursorResult cursor) {
        // A result that completes after cancellation is never delivered, so its cursor is closed
        // here instead.
        if (cursor != null && cursor.getCursor() != null && !cursor.getCursor().isClosed()) {
            cursor.getCursor().close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();

        // Once any running load is cancelled, the cached cursor is closed and dropped, so the next
        // start runs a fresh load.
        if (cachedData != null && cachedData.getCursor() != null && !cachedData.getCursor().isClosed()) {
            cachedData.getCursor().close();
        }
        cachedData = null;
    }

    /* Runs on the UI thread */
    @Override
    protected void onStartLoading() {
        if (cachedData != null) {
            // 第一次调用loadInBackground()方法获取到结果之后，调用deliverResult()，在deliverResult中接着调用onLoadFinished
            deliverResult(cachedData);
        }
        // takeContentChanged() is evaluated first, so its flag is consumed even when nothing is
        // cached. A reload runs when the observer reported a change while stopped, or when there
        // is no cached result.
        if (takeContentChanged() || cachedData == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }
}
