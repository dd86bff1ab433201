/*
 * Accepts a TLS host only when the peer's first certificate passes CertificateHostChecker.check
 * for the target host; an SSLException, from the check or from getPeerCertificates when the peer
 * is unverified, is logged and turns into false.
 */
package unnamed;

import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

public class CertHostnameVerifier implements HostnameVerifier {

	@Override
	public final boolean verify(String targetHost, final SSLSession session) {
		try {
			X509Certificate certificate = (X509Certificate) session.getPeerCertificates()[0];
			SecurityLogger.logDebug("", "verify: certificate is : " + certificate.getSubjectDN().getName());

			//check whether certificate and target host are consistent
			CertificateHostChecker.check(targetHost, certificate, true);

			return true;
		} catch (SSLException e) {
			SecurityLogger.logErrorMessage("", "SSLException : " + e.getMessage());
		}
		return false;
	}
}
