package unnamed;

/**
 * Accepts every block and hands back one buffer for the handler's lifetime.
 */
public class TextBufferHandler extends g1 {
    private final sj0 buffer = new sj0();

    @Override
    public boolean c(qg blockNode) {
        return true;
    }

    @Override
    public sg g(do2 sourceReader) {
        return sg.b(sourceReader.h());
    }

    /**
     * Empty: appended text is dropped and never reaches the buffer here.
     */
    @Override
    public void e(CharSequence charSequence) {
    }

    @Override
    public sj0 d() {
        return this.buffer;
    }

    @Override
    public boolean a() {
        return true;
    }
}
