package unnamed;

/**
 * Told by the voice recorder about one recording: when it starts, each block of audio it reads,
 * the peak volume of each block, when it stops and is ready again, and a failure code.
 */
public interface RecordCallback {

    /** Recording has started. */
    void startRecognizer();

    /** One block of recorded 16-bit PCM audio; size is the number of bytes read. */
    void writeAudio(byte[] buffer, int size);

    /** The peak volume of the last block read. */
    void setVolume(int volume);

    /** Recording has stopped. */
    void onStop();

    /** The recorder is idle again after a recording. */
    void onReady();

    /** The recorder failed with the given code. */
    void onTimeout(int code);
}
