/*
 * Acts as one link in a CipherChain; its per-block step hands the bytes to a ByteTransformer that
 * this object owns, and other chaining work is left to the superclass.
 */
package unnamed;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class DefaultDecryptor extends CipherChain
{
    private ByteCipherBase cipher = new ByteTransformer();

    public DefaultDecryptor()
    {
    }

    @Override
    protected final byte[] transformBlock(byte[] arg) throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException
    {
        // Returns whatever the transformer produces; any checked crypto or IO exception it throws
        // passes straight up to the chain's caller.
        return cipher.transform(arg);
    }

    /**
     * Sets the following link through the superclass constructor; the no-argument constructor
     * leaves that choice to CipherChain.
     */
    public DefaultDecryptor(CipherChain next)
    {
        super(next);
    }
}
