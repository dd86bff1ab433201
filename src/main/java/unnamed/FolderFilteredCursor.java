package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A class that hides messages of a given folder from a Cursor, and can override columns. Needs the
 * following columns: id, folder_id and root.
 */
public class FolderFilteredCursor extends CursorWrapper {

    /**
     * Underlying positions of hidden rows in ascending order, since the scan runs forward.
     * moveToPosition relies on that order.
     */
    private List<Integer> hiddenPositions;

    private FolderFilter filter;
    private int idColumn;
    private int folderIdColumn;
    private int rootColumn;

    /**
     * Used only when some rows are hidden; otherwise the wrapped cursor's position is used.
     */
    private int visualPosition = -1;

    /**
     * Create a new cursor which wraps the given cursor and hides items of the given folder.
     *
     * @param folderId The id of the folder.
     * @param cursor The cursor to filter.
     */
    public FolderFilteredCursor(String folderId, Cursor cursor, Context context) {
        super(cursor);
        hiddenPositions = new ArrayList<>();
        filter = FolderFilter.create(folderId, context);

        // Work out the indices of the columns we need.
        idColumn = cursor.getColumnIndex("id");
        folderIdColumn = cursor.getColumnIndex("folder_id");
        rootColumn = cursor.getColumnIndex("root");

        if (idColumn == -1 || folderIdColumn == -1 || rootColumn == -1) {
            throw new IllegalArgumentException(
                    "The supplied cursor needs to contain the following columns: " +
                            "id, folder_id, root");
        }

        // Find hidden messages and add them to a list.
        while (cursor.moveToNext()) {
            // The scan starts from wherever the given cursor currently is.
            long id = cursor.getLong(idColumn);
            long actualFolderId = cursor.getLong(folderIdColumn);

            if (filter.isHidden(id, actualFolderId)) {
                hiddenPositions.add(cursor.getPosition());
            }
        }
        // Move back to before the first row.
        cursor.moveToFirst();
        cursor.moveToPrevious();
    }

    @Override
    public int getCount() {
        // E.g. 10 rows with 3 hidden gives 7.
        return super.getCount() - hiddenPositions.size();
    }

    @Override
    public int getInt(int columnIndex) {
        // Override lookups use the message id first, then its root id. An override must parse as
        // an int or Integer.valueOf throws.
        long id = getLong(this.idColumn);
        long rootId = getLong(rootColumn);
        String columnName = getColumnName(columnIndex);

        // Use the override for this message, if there is one.
        String override = filter.getOverride(id, columnName);
        if (override != null) {
            return Integer.valueOf(override);
        }

        // Otherwise use the override for the root message, if there is one.
        override = filter.getRootOverride(rootId, columnName);
        if (override != null) {
            return Integer.valueOf(override);
        }

        // Get the result like normal.
        return super.getInt(columnIndex);
    }

    @Override
    public int getPosition() {
        if (hiddenPositions.size() == 0) {
            return super.getPosition();
        } else {
            return visualPosition;
        }
    }

    @Override
    public boolean isLast() {
        if (hiddenPositions.isEmpty()) {
            return super.isLast();
        } else {
            // The last visible row has visual index count - 1.
            return visualPosition == getCount() - 1;
        }
    }

    @Override
    public boolean move(int offset) {
        return moveToPosition(getPosition() + offset);
    }

    @Override
    public boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public boolean moveToNext() {
        return moveToPosition(getPosition() + 1);
    }

    @Override
    public boolean moveToPosition(int position) {
        if (hiddenPositions.size() == 0) {
            return super.moveToPosition(position);
        } else {
            // Visual and underlying positions differ once rows are hidden. Navigation methods pass
            // visual positions here.
            visualPosition = position;
            int localPosition = position;

            // Each hidden row at or before the target pushes it one further. E.g. hidden {1, 3}
            // and visual 2: 1 gives 3, 3 gives 4, so underlying row 4.
            for (int hiddenPosition : hiddenPositions) {
                if (hiddenPosition > localPosition) {
                    break;
                } else {
                    localPosition++;
                }
            }
            return super.moveToPosition(localPosition);
        }
    }

    @Override
    public boolean moveToPrevious() {
        return moveToPosition(getPosition() - 1);
    }
}
