/*
 * verify collects the certificate's names and passes if any of them equals the host; otherwise it
 * throws SSLException. names takes every DNS-type subject alternative name. Only when there is
 * none does it fall back to the first CN in the subject. A certificate with neither gives an empty
 * list and always fails.
 */
package de.pribera.safetynet.verify.cert;

import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 * Checks that a certificate is issued for a host: its subject alternative DNS names, else its CN.
 */
public class CertificateStore {

    /**
     * Matches CN= at the start or after a comma, then everything up to the next comma that no
     * backslash escapes. For example, CN=a\,b,O=x captures a\,b with the backslash kept.
     */
    private static final Pattern CN = Pattern.compile("(?:^|,)CN=((?:\\\\.|[^,])*)");

    public void verify(final String hostname, final X509Certificate certificate) throws SSLException {
        // Both sides are lowercased with Locale.ROOT, so A.EXAMPLE.com matches a.example.com
        // whatever the device locale.
        final String host = hostname.toLowerCase(Locale.ROOT);
        for (String name : names(certificate)) {
            if (host.equals(name.toLowerCase(Locale.ROOT))) {
                return;
            }
        }
        throw new SSLException("Certificate is not issued for " + hostname);
    }

    private static List<String> names(final X509Certificate certificate) throws SSLException {
        final List<String> names = new ArrayList<>();
        try {
            final Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
            if (altNames != null) {
                for (List<?> altName : altNames) {
                    // Entries of other types, such as IP addresses, are skipped.
                    if (((Integer) altName.get(0)) == 2) { // dNSName
                        names.add((String) altName.get(1));
                    }
                }
            }
            if (names.isEmpty()) {
                final Matcher cn = CN.matcher(certificate.getSubjectX500Principal().getName());
                if (cn.find()) {
                    names.add(cn.group(1));
                }
            }
        } catch (CertificateParsingException e) {
            // A parse failure surfaces as the same exception type as a host mismatch.
            throw new SSLException(e);
        }
        return names;
    }
}
