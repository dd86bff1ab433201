package com.welbefen.kit.internal.core.socket.sockslib.common;

/**
 * Thrown when a feature is not implemented.
 */
public class NotImplementException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers need not declare it. This form leaves both the message and the cause
	 * null.
	 */
	public NotImplementException() {

	}

	/**
	 * @param message
	 *            the message of this exception.
	 * @param cause
	 *            the throwable which causes this exception happens.
	 */
	public NotImplementException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param message
	 *            the message of this exception.
	 */
	public NotImplementException(String message) {
		super(message);
	}

	/**
	 * @param cause
	 *            the throwable which causes this exception happens.
	 */
	public NotImplementException(Throwable cause) {
		super(cause);
	}

}
