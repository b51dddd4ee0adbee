/*
 * Prints the java.security.properties system property, then builds a custom SSL context with
 * NaiveTrustStrategy and prints Loaded once the build returns.
 */
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.ssl.SSLContexts;

public class Example
{
    public static void main(String... args) throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException
    {
        System.out.println(System.getProperty("java.security.properties"));
        // That strategy's isTrusted returns false for every chain.
        SSLContexts.custom()
                .loadTrustMaterial(new NaiveTrustStrategy()).build();
        System.out.println("Loaded");
    }
}
