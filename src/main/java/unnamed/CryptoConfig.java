/*
 * Holds an optional security provider and random source; the no-argument constructor leaves both
 * null.
 */
package unnamed;

import java.security.Provider;
import java.security.SecureRandom;

public class CryptoConfig
{
	private Provider provider;
	
	private SecureRandom secureRandom;
	
	public CryptoConfig()
	{
		this(null, null);
	}
	
	public CryptoConfig(Provider provider, SecureRandom secureRandom)
	{
		this.provider = provider;
		this.secureRandom = secureRandom;
	}

	public Provider getProvider()
	{
		return provider;
	}

	public SecureRandom getSecureRandom()
	{
		// No default is ever stored, so while the field is null each call returns a new
		// SecureRandom.
		return secureRandom != null ? secureRandom : new SecureRandom();
	}

	public void setProvider(Provider provider)
	{
		this.provider = provider;
	}

	public void setSecureRandom(SecureRandom secureRandom)
	{
		this.secureRandom = secureRandom;
	}
}
