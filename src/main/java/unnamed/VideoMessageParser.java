package unnamed;

/**
 * Converts video segments, which point at an uploaded_file reference, as FileMessageConverter does
 * for files.
 */
public class VideoMessageParser extends FileMessageConverter {

    @Override
    public String getMessageType() {
        return "video";
    }
}
