/*
 * Abstract SQLite helper base whose subclasses supply the database name through getDbName.
 */
package unnamed;

import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseHelper2
  extends SQLiteOpenHelper
{
  protected DatabaseHelper2()
  {
    super(null, null, null, 1);
  }

  public abstract String getDbName();
}
