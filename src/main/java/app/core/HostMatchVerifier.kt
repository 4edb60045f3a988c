package app.core

import java.net.URL

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLSession

/**
 * Accepts only an exact, case-sensitive match with the host of url,
 * whose certificate the platform's default verifier also accepts.
 */
class HostMatchVerifier(val url: URL) : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean {
        return hostname == url.host &&
            HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }
}
