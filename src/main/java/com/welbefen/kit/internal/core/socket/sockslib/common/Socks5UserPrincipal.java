/*
 * Principal identified only by a username, which ArgumentChecks requires to be non-null at
 * construction. Two principals with exactly the same username are equal.
 */
package com.welbefen.kit.internal.core.socket.sockslib.common;

import com.google.common.hash.Hashing;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.security.Principal;

import unnamed.ArgumentChecks;

/**
 * A socks5 user which has an username.
 */
public class Socks5UserPrincipal implements Principal, Serializable {

	private static final long serialVersionUID = 1L;
	private String username;

	public Socks5UserPrincipal(String username) {
		this.username = ArgumentChecks.checkNotNull(username, "Argument [username] may not be null");
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof Socks5UserPrincipal) {
			Socks5UserPrincipal other = (Socks5UserPrincipal) o;
			if (this.username.equals(other.username)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return username;
	}

	@Override
	public int hashCode() {
		// The hash is the first four bytes of the MD5 digest of the UTF-8 encoded username, so
		// equal usernames give equal hashes, as equals requires.
		return Hashing.md5().newHasher().putString(username, Charset.forName("UTF-8")).hash().asInt();
	}

	@Override
	public String toString() {
		return String.format("Principal[%s]", username);
	}
}
