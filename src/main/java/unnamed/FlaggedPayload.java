/*
 * Pairs a boolean flag with a byte array; its accessors are private, so other classes set values
 * only through the constructor or package-level field access.
 */
package unnamed;

public final class FlaggedPayload {
	boolean enabled;
	byte[] payload;

	public FlaggedPayload(boolean enabled, byte[] payload) {
		this.enabled = enabled;
		this.payload = payload;
	}

	private void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	private void setPayload(byte[] payload) {
		this.payload = payload;
	}

	private boolean isEnabled() {
		return enabled;
	}

	private byte[] getPayload() {
		return payload;
	}
}
