/*
 * Opens a file in an external viewer once it has been scanned into the media store: the
 * constructor connects a MediaScannerConnection, the connected callback scans the file's absolute
 * path, and the completion callback starts an ACTION_VIEW intent for the returned uri with the
 * given MIME type.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class FileOpener implements MediaScannerConnection.MediaScannerConnectionClient {

    private Context context;

    private MediaScannerConnection scanner;
    private File file;
    private String mimeType;

    public FileOpener(Context context, File file, String mimeType) {
        this.file = file;
        this.scanner = new MediaScannerConnection(context, this);
        this.scanner.connect();
        this.context = context;
        this.mimeType = mimeType;
    }


    @Override
    public void onMediaScannerConnected() {
        scanner.scanFile(file.getAbsolutePath(), null);

    }


    @Override
    public void onScanCompleted(String s, Uri uri) {

        try {

            // With a null uri no viewer is started, but the connection is still closed.
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, mimeType);
                context.startActivity(intent);
            }

        }
        finally {
            // Runs even when startActivity throws, so the scanner connection is released after
            // every scan result.
            scanner.disconnect();
        }
    }
}
