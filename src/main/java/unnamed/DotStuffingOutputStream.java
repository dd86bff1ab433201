/*
 * Output filter that doubles a "." at the start of each line, as SMTP dot stuffing requires. A
 * line starts at the beginning of the stream or right after CR LF; for example "a\r\n.b" is
 * written as "a\r\n..b".
 */
package unnamed;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DotStuffingOutputStream extends FilterOutputStream {
    private static final int STATE_NORMAL = 0;
    private static final int STATE_CR = 1;
    private static final int STATE_CRLF = 2;

    private int state;

    public DotStuffingOutputStream(OutputStream out) {
        super(out);
        // The state starts as STATE_CRLF, so a dot as the very first byte is doubled too.
        state = STATE_CRLF;
    }

    /**
     * The array writes inherited from FilterOutputStream pass through this method one byte at a
     * time.
     */
    @Override
    public void write(int b) throws IOException {
        // A CR always moves to STATE_CR, even after another CR, so "\r\r\n." still counts as a
        // line start; a bare LF does not.
        if (b == '\r') {
            state = STATE_CR;
        } else {
            switch (state) {
                case STATE_CR:
                    if (b == '\n') {
                        state = STATE_CRLF;
                    } else {
                        state = STATE_NORMAL;
                    }
                    break;
                case STATE_CRLF:
                    if (b == '.') {
                        // additional dot for dot stuffing
                        super.write('.');
                        state = STATE_NORMAL;
                    } else {
                        state = STATE_NORMAL;
                    }
                    break;
                default:
                    state = STATE_NORMAL;
                    break;
            }
        }
        super.write(b);
    }
}
