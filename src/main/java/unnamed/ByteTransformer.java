/*
 * Concrete ByteCipherBase whose byte transformation is handed entirely to an external static
 * helper; it can be built on its own or around another ByteCipherBase, which goes to the base
 * class.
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

final public class ByteTransformer extends ByteCipherBase {
  public ByteTransformer() {
  }

  public ByteTransformer(ByteCipherBase cipher) {
    super(cipher);
  }

  @Override
  protected final byte[] transform(byte[] bytes) throws CertificateException, NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException {
    // The input array goes straight to the helper and its result is returned as is; any declared
    // checked exception it raises reaches the caller.
    return com.amap.api.col.n3.z0.b(bytes);
  }
}
