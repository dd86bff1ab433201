/*
 * Socks exception for a failed authentication that can carry the client's socket address. The
 * address is set either by the two-argument constructor or later through setClientAddress, and it
 * stays null when neither is used.
 */
package com.welbefen.kit.internal.core.socket.sockslib.common;

import java.net.SocketAddress;

public class AuthenticationException extends SocksException {

	private static final long serialVersionUID = 1L;

	private SocketAddress clientAddress;

	public AuthenticationException(String message) {
		super(message);
	}

	public SocketAddress getClientAddress() {
		return clientAddress;
	}

	public void setClientAddress(SocketAddress clientAddress) {
		this.clientAddress = clientAddress;
	}

	public AuthenticationException(String message, SocketAddress clientAddress) {
		super(message);
		this.clientAddress = clientAddress;
	}

}
