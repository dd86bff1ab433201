package unnamed;

import java.io.IOException;
import java.io.Reader;

import net.minidev.json.parser.ParseException;

class ReaderJsonLexer extends JsonLexerBase {
    /**
     * Null until parse is called; the read methods need it to be set.
     */
    private Reader reader;

    public ReaderJsonLexer(int _size) {
        super(_size);
    }

    @Override
    protected void read() throws IOException {
        int b = this.reader.read();
        if (b == -1) {
            this.current = '\u001a';
        } else {
            // Reader returns UTF-16 code units from 0 to 65535, so the cast to char loses nothing.
            this.current = (char)b;
        }
        this.position++;
    }

    @Override
    protected void readNoEnd() throws ParseException, IOException {
        int b = this.reader.read();
        if (b == -1) {
            // The reported position is one less than the current counter.
            throw new ParseException(this.position - 1, 3, "EOF");
        } else {
            // Unlike read, this path does not advance the position.
            this.current = (char)b;
        }
    }

    @Override
    protected void appendAndRead() throws IOException {
        // The current character is added to the buffer before the next one replaces it.
        this.buffer.append(this.current);
        int b = this.reader.read();
        if (b == -1) {
            this.current = '\u001a';
        } else {
            this.current = (char)b;
            this.position++;
        }
    }

    public Object parse(Reader in) throws ParseException {
        return this.parse(in, JsonParseMode.DEFAULT, NullJsonParseHandler.DEFAULT_HANDLER);
    }

    public Object parse(Reader in, JsonParseMode mode) throws ParseException {
        return this.parse(in, mode, NullJsonParseHandler.DEFAULT_HANDLER);
    }

    public Object parse(Reader in, JsonParseMode mode, JsonContentHandler handler) throws ParseException {
        this.reader = in;
        // Starting at -1 makes the first read set the position to 0.
        this.position = -1;
        return super.parse(mode, handler);
    }
}
