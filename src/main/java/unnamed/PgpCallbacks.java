package unnamed;

import com.welbefen.kit.mail.k9.crypto.PgpData;

/**
 * Callbacks of the mail's OpenPGP handling.
 */
public interface PgpCallbacks {

    /** Told when a message's PGP data (decrypted text, signature result) is ready to show. */
    interface Listener {
        void onPgpDataAvailable(PgpData data);
    }
}
