package unnamed;

/**
 * Summary for "zip" messages: the label of the type, then the file name.
 */
public class MeetingTextProvider extends FileTextProvider {
    @Override
    public String getType() {
        return "zip";
    }
}
