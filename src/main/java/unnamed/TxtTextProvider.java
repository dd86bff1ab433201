package unnamed;

/**
 * Summary for "pdf" messages: the label of the type, then the file name.
 */
public class TxtTextProvider extends FileTextProvider {
    @Override
    public String getType() {
        return "pdf";
    }
}
