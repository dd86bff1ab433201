package unnamed;

/**
 * Summary for "audio" messages: the label of the type, then the file name.
 */
public class AttendanceTextProvider extends FileTextProvider {
    @Override
    public String getType() {
        return "audio";
    }
}
