import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.ssl.TrustStrategy;

/**
 * Returning false leaves every certificate chain to the standard trust manager checks.
 */
class NaiveTrustStrategy implements TrustStrategy
{
    @Override
    public boolean isTrusted(X509Certificate[] x509CertChain, String authType) throws CertificateException
    {
        // Defer to the default trust managers for verification
        return false;
    }
}
