/*
 * Strategy that picks the directory for log files, given an Android Context.
 */
package unnamed;

import android.content.Context;

import java.io.File;

public interface LogDirProvider {

	File getLogDir(Context context);
}
