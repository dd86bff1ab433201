package unnamed;

/**
 * Hears the end of extracting the files of a TNEF (winmail.dat) attachment.
 */
public interface ExtractCallback {

    void onExtracted();

    void onExtractFailed(String reason);
}
