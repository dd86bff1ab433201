/*
 * Chains byte-array transform steps through the next field. transform() runs this link's
 * transformBlock on its own data, stores the output in the next link's data, and repeats until the
 * last link, whose output is returned. Subclasses supply transformBlock. onInput does nothing
 * here.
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

public abstract class CipherChain {
	/**
	 * Input for this link; the head needs it set before transform(), and later links have it
	 * overwritten.
	 */
	byte[] data = null;
	CipherChain next;

	/**
	 * Runs each link of the chain in turn, feeding every result to the next link.
	 */
	public final byte[] transform() throws CertificateException, NoSuchAlgorithmException, IOException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, InvalidKeyException,
			InvalidKeySpecException {
		CipherChain chain = this;
		for (;;) {
			// E.g. A->B: A's output becomes B.data, and B's output is returned.
			byte[] dout = chain.transformBlock(chain.data);
			if ((chain = chain.next) == null)
				return dout;
			chain.data = dout;
		}
	}

	protected abstract byte[] transformBlock(byte[] input) throws CertificateException,
			NoSuchAlgorithmException, IOException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException, InvalidKeyException, InvalidKeySpecException;

	CipherChain() {
	}

	CipherChain(CipherChain next) {
		this.next = next;
	}

	public void onInput(byte[] bytes) {
	}
}
