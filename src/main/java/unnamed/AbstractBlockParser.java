package unnamed;

/**
 * A block parser that is not a container, takes no lines and builds nothing unless a subclass says
 * otherwise; a subclass gives its block and how it continues.
 */
public abstract class AbstractBlockParser implements Option {

    @Override
    public boolean isContainer() {
        return false;
    }

    @Override
    public void addLine(CharSequence line) {
    }

    @Override
    public void buildTable(SyncListener listener) {
    }
}
