package unnamed;

/**
 * Reads the incoming-server settings out of a mail account's store URI.
 */
public class StoreUriDecoder {

    public static ServerSettings decodeStoreUri(String storeUri) {
        return StoreUriCodec.decodeStoreUri(storeUri);
    }
}
