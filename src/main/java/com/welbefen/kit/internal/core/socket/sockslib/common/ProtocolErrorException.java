package com.welbefen.kit.internal.core.socket.sockslib.common;

/**
 * 
 * This class will be thrown when received protocol data is invalid.
 * 
 */
public class ProtocolErrorException extends SocksException {

	private static final long serialVersionUID = 1L;

	public ProtocolErrorException(String message) {
		super(message);
	}

	/**
	 * Uses "Protocol error" as the message when no detail is given.
	 */
	public ProtocolErrorException() {
		this("Protocol error");
	}
}
