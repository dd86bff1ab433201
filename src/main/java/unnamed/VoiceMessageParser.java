package unnamed;

/**
 * Converts voice segments, which point at an uploaded_file reference, as FileMessageConverter does
 * for files.
 */
public class VoiceMessageParser extends FileMessageConverter {

    @Override
    public String getMessageType() {
        return "voice_file";
    }
}
