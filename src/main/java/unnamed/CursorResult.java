package unnamed;

import android.database.Cursor;

/**
 * One load of the cloud drive list: the rows, the folder's title and id, whether the folder is in
 * the shared area, and for a search the keyword it ran with; or only a folder's path.
 */
public class CursorResult {

    private final Cursor cursor;
    private final String titleName;
    private final long parentId;
    private final boolean group;
    private final boolean search;
    private final String condition;
    private final String path;

    /** The path of a folder, e.g. "/c/b/a" for folder c in b in a, with no rows. */
    public CursorResult(String path) {
        this.cursor = null;
        this.titleName = null;
        this.parentId = 0;
        this.group = false;
        this.search = false;
        this.condition = null;
        this.path = path;
    }

    public CursorResult(Cursor cursor, String titleName, long parentId, boolean group) {
        this(cursor, titleName, parentId, group, false, null);
    }

    public CursorResult(Cursor cursor, String titleName, long parentId, boolean group, boolean search, String condition) {
        this.cursor = cursor;
        this.titleName = titleName;
        this.parentId = parentId;
        this.group = group;
        this.search = search;
        this.condition = condition;
        this.path = null;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public String getTitleName() {
        return titleName;
    }

    public long getParentId() {
        return parentId;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isSearch() {
        return search;
    }

    public String getCondition() {
        return condition;
    }

    public String getPath() {
        return path;
    }
}
