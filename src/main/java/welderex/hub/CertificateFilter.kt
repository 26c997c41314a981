/*
 * Declares one hook that receives an X509 certificate and returns either a certificate or null.
 */
package welderex.hub

import java.security.cert.X509Certificate

interface CertificateFilter {
    fun filterCertificate(cert: X509Certificate): X509Certificate?
}
