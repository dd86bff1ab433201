package unnamed;

/**
 * Summary for "folder" messages: the label of the type, then the file name.
 */
public class ArrandepartTextProvider extends FileTextProvider {
    @Override
    public String getType() {
        return "folder";
    }
}
