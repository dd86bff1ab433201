/*
 * A ByteCipherBase whose transform step passes each byte array to f1.z; the optional constructor
 * argument goes to the base class.
 */
package unnamed;

import com.amap.api.col.n3.f1;

public final class TransformingCipher extends ByteCipherBase
{
    public TransformingCipher() {
    }

    public TransformingCipher(final ByteCipherBase cipher) {
        super(cipher);
    }

    @Override
    protected final byte[] transform(final byte[] bytes) {
        return f1.z(bytes);
    }
}
