package unnamed;

/**
 * What a message row learns about a message still being sent: the upload progress, 0 - 100.
 * UploadChunker, the pending upload of a message, carries it.
 */
public interface MessageExtra {
    int getProgress();
}
