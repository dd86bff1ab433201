package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Intents for the system camera.
 */
public class CaptureIntents {

    /**
     * The system camera, writing the photo it takes to outputUri.
     */
    public static Intent getCaptureIntent(Uri outputUri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }
}
