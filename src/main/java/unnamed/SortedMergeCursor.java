/*
 * Presents several cursors, each already sorted by the same comparator, as one cursor over all
 * their rows in merged order. Navigation tracks a merged position and the cursor that supplied the
 * current row; moveToNext picks the smallest next row across cursors, moveToPrevious the largest
 * current row, and moveToPosition replays those single steps. Column reads go to the current
 * cursor, so all cursors must share one column layout. Null array entries are skipped, and
 * lifecycle and observer calls fan out to every non-null cursor.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.CharArrayBuffer;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;

import java.util.Comparator;

/**
 * A SortedMergeCursor maintains a set of Cursors and gives a unified view of the sorted Cursors
 */
public class SortedMergeCursor implements Cursor {
  /**
   * -1 means not yet computed. Once computed, the sum of all non-null cursor counts is kept until
   * requery, so other later changes to row counts are not reflected.
   */
  private int cachedCount = -1;

  /**
   * Cursor whose row is the current merged row; every column getter reads from it.
   */
  protected Cursor currentCursor;
  protected final Cursor[] cursors;
  /**
   * Index of currentCursor in cursors, or -1 when every entry is null.
   */
  protected int cursorIndex;
  private final Comparator<Cursor> comparator;

  /**
   * Merged row index: -1 before the first row, getCount() after the last.
   */
  protected int position;

  public SortedMergeCursor(Cursor[] cursors, Comparator<Cursor> comparator) {
    // Shallow copy: later changes to the caller's array do not affect the merge, but the cursors
    // themselves are shared.
    this.cursors = cursors.clone();
    this.comparator = comparator;
    reset();
  }

  /**
   * Rewinds every non-null cursor to before its first row and makes the first non-null one
   * current, so column metadata can be read before any move.
   */
  private void reset() {
    cursorIndex = -1;
    currentCursor = null;
    position = -1;
    for (int i = 0, length = cursors.length; i < length; i++) {
      Cursor cursor = cursors[i];
      if (cursor != null) {
        cursor.moveToPosition(-1);
        if (currentCursor == null) {
          cursorIndex = i;
          currentCursor = cursors[i];
        }
      }
    }
  }

  @Override
  public void close() {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.close();
      }
    }
  }

  public void copyStringToBuffer(int columnIndex, CharArrayBuffer buffer) {
    currentCursor.copyStringToBuffer(columnIndex, buffer);
  }

  @Override
  public void deactivate() {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.deactivate();
      }
    }
  }

  public byte[] getBlob(int columnIndex) {
    return currentCursor.getBlob(columnIndex);
  }

  public int getColumnCount() {
    return currentCursor.getColumnCount();
  }

  public int getColumnIndex(String columnName) {
    return currentCursor.getColumnIndex(columnName);
  }

  public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
    return currentCursor.getColumnIndexOrThrow(columnName);
  }

  public String getColumnName(int columnIndex) {
    return currentCursor.getColumnName(columnIndex);
  }

  public String[] getColumnNames() {
    return currentCursor.getColumnNames();
  }

  @Override
  public int getCount() {
    if (cachedCount == -1) {
      int count = 0;
      for (Cursor cursor : cursors) {
        if (cursor != null) {
          count += cursor.getCount();
        }
      }
      cachedCount = count;
    }
    return cachedCount;
  }

  public double getDouble(int columnIndex) {
    return currentCursor.getDouble(columnIndex);
  }

  public Bundle getExtras() {
    throw new RuntimeException("Not implemented");
  }

  public float getFloat(int columnIndex) {
    return currentCursor.getFloat(columnIndex);
  }

  public int getInt(int columnIndex) {
    return currentCursor.getInt(columnIndex);
  }

  public long getLong(int columnIndex) {
    return currentCursor.getLong(columnIndex);
  }

  public Uri getNotificationUri() {
    return null;
  }

  public int getPosition() {
    return position;
  }

  public short getShort(int columnIndex) {
    return currentCursor.getShort(columnIndex);
  }

  public String getString(int columnIndex) {
    return currentCursor.getString(columnIndex);
  }

  public int getType(int columnIndex) {
    return currentCursor.getType(columnIndex);
  }

  public boolean getWantsAllOnMoveCalls() {
    return currentCursor.getWantsAllOnMoveCalls();
  }

  public boolean isAfterLast() {
    int count = getCount();
    // With no rows at all the cursor counts as both before-first and after-last.
    if (count == 0) {
      return true;
    } else {
      return position == count;
    }
  }

  public boolean isBeforeFirst() {
    int count = getCount();
    if (count == 0) {
      return true;
    } else {
      return position == -1;
    }
  }

  public boolean isClosed() {
    return currentCursor.isClosed();
  }

  public boolean isFirst() {
    int count = getCount();
    if (count == 0) {
      return false;
    } else {
      return position == 0;
    }
  }

  public boolean isLast() {
    int count = getCount();
    if (count == 0) {
      return false;
    } else {
      return position == (count - 1);
    }
  }

  public boolean isNull(int columnIndex) {
    return currentCursor.isNull(columnIndex);
  }

  public boolean move(int offset) {
    return moveToPosition(position + offset);
  }

  public boolean moveToFirst() {
    return moveToPosition(0);
  }

  public boolean moveToLast() {
    return moveToPosition(getCount() - 1);
  }

  /**
   * Advances one merged row. Each cursor not yet on its last row is stepped forward to peek at its
   * next row, compared with the best candidate so far and stepped back if it loses, so only the
   * winner stays advanced; on a tie the lower index wins. Example: A holds 1,3 and B holds 2;
   * successive calls give A(1), B(2), A(3), and the fourth call moves A past its end, sets
   * position to 3 and returns false.
   */
  public boolean moveToNext() {
    int count = getCount();
    if (position == count) {
      return false;
    }
    // Leaving the last merged row: only the current cursor is pushed past its end, and position
    // becomes count, the after-last state.
    if (position == (count - 1)) {
      if (currentCursor != null) {
        currentCursor.moveToNext();
      }
      position++;
      return false;
    }
    int nextCursor = -1;
    for (int i = 0, length = cursors.length; i < length; i++) {
      Cursor cursor = cursors[i];
      // Empty cursors and cursors already on their last row have nothing left to offer.
      if ((cursor != null) && (cursor.getCount() != 0) && !cursors[i].isLast()) {
        if (nextCursor == -1) {
          cursors[i].moveToNext();
          nextCursor = i;
        } else {
          Cursor currentCursor = cursors[nextCursor];
          Cursor newCandidate = cursors[i];
          newCandidate.moveToNext();
          int compare = comparator.compare(currentCursor, newCandidate);
          if (compare <= 0) {
            newCandidate.moveToPrevious();
          } else {
            currentCursor.moveToPrevious();
            nextCursor = i;
          }
        }
      }
    }
    position++;
    if (nextCursor != -1) {
      cursorIndex = nextCursor;
      currentCursor = cursors[nextCursor];
    }
    return true;
  }

  /**
   * Positions past the end drain the cursor to its after-last state and return false; negative
   * positions reset to before-first and return false. Other moves take one step per row, so cost
   * grows with the distance.
   */
  public boolean moveToPosition(int pos) {
    int count = getCount();
    if (pos >= count) {
      while (moveToNext()) {
      }
      return false;
    }

    if (pos < 0) {
      reset();
      return false;
    }

    if (pos == position) {
      return true;
    }

    if (pos > position) {
      int moves = pos - position;
      for (int i = 0; i < moves; i++) {
        if (!moveToNext()) {
          return false;
        }
      }
      return true;
    }

    int moves = position - pos;
    for (int i = 0; i < moves; i++) {
      if (!moveToPrevious()) {
        return false;
      }
    }

    return true;
  }

  /**
   * Steps back one merged row. The cursor that supplied the current row moves back first; then,
   * among cursors not before their first row, the one whose current row the comparator ranks
   * highest becomes current, ties going to the later index.
   */
  public boolean moveToPrevious() {
    if (position < 0) {
      return false;
    }
    currentCursor.moveToPrevious();
    // From the first row every cursor is now before its first row, so the merged cursor is
    // before-first too.
    if (position == 0) {
      position = -1;
      return false;
    }
    int lastCursor = -1;
    for (int i = 0, length = cursors.length; i < length; i++) {
      Cursor cursor = cursors[i];
      if ((cursor != null) && !cursor.isBeforeFirst()) {
        if (lastCursor == -1) {
          lastCursor = i;
        } else {
          Cursor currentCursor = cursors[lastCursor];
          Cursor newCandidate = cursors[i];
          int compare = comparator.compare(currentCursor, newCandidate);
          if (compare <= 0) {
            lastCursor = i;
          }
        }
      }
    }
    position--;
    if (lastCursor != -1) {
      cursorIndex = lastCursor;
      currentCursor = cursors[lastCursor];
    }

    return true;
  }

  public void registerContentObserver(ContentObserver observer) {
    // The same observer is registered on each cursor, so a change in any of them reaches it.
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.registerContentObserver(observer);
      }
    }
  }

  public void registerDataSetObserver(DataSetObserver observer) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.registerDataSetObserver(observer);
      }
    }
  }

  @Deprecated
  public boolean requery() {
    boolean result = true;
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        // &= does not short-circuit, so every cursor is requeried even after one fails, and false
        // from any makes the result false.
        result &= cursor.requery();
      }
    }
    // Counts may have changed, so the cache is cleared and navigation restarts from before the
    // first row.
    cachedCount = -1;
    reset();
    return result;
  }

  public Bundle respond(Bundle bundle) {
    throw new RuntimeException("Not implemented");
  }

  public void setExtras(Bundle extras) {
  }

  public void setNotificationUri(ContentResolver cr, Uri uri) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.setNotificationUri(cr, uri);
      }
    }
  }

  public void unregisterContentObserver(ContentObserver observer) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.unregisterContentObserver(observer);
      }
    }
  }

  public void unregisterDataSetObserver(DataSetObserver observer) {
    for (Cursor cursor : cursors) {
      if (cursor != null) {
        cursor.unregisterDataSetObserver(observer);
      }
    }
  }
}
