/*
 * Holds a byte array that getData returns as the same reference.
 */
package unnamed;

/**
 * 二进制载荷
 */
public class BinaryPayload {
	private byte[] data;

	public BinaryPayload(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

}
