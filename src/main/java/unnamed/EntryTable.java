/*
 * Holds a table of TableEntry records, either read from a stream as a little-endian count followed
 * by that many entries, or given directly; lookups return null when no entry matches, and close
 * closes all entries.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public class EntryTable implements Closeable {
    TableEntry[] entries;
    int totalSize;
    public EntryTable(RangeInputStream inputStream) throws IOException {
        long initPos = inputStream.getPosition();
        int count = (int)inputStream.readIntLe();
        // The long cast keeps count*4 from overflowing; e.g. count 3 with 10 bytes available is
        // refused, since 12 exceeds 10.
        if (count<0 || (long)count*4>inputStream.available()) {
            throw new IOException("count is too large: "+count);
        }
        entries = new TableEntry[count];
        for (int i=0; i<count; i++) {
            entries[i] = new TableEntry(inputStream);
        }

        // Bytes consumed from the stream by this constructor; the varargs constructor leaves it 0.
        totalSize = (int)(inputStream.getPosition()-initPos);
    }
    public EntryTable(TableEntry... entries)
    {
        this.entries = entries;
    }
    public TableEntry getEntry(int nameId) {
        return TableEntry.findById(entries, nameId);
    }
    public TableEntry findEntry(EntryKey path) {
        return TableEntry.findByKey(entries, path);
    }

    public Object getValue(int nameId) throws IOException {
        TableEntry entry = getEntry(nameId);
        return entry != null ? entry.readValue() : null;
    }
    @Override
    public void close() throws IOException {
         ContentTypeChecker.closeAll(entries);
    }
    public Object getValueByKey(EntryKey path) throws IOException {
        TableEntry entry = findEntry(path);
        return entry != null ? entry.readValue() : null;
    }

    public TableEntry[] getEntries() {
        return entries;
    }

    protected int getSize() {
        return totalSize;
    }
}
