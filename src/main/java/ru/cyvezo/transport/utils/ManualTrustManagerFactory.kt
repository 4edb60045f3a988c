package ru.cyvezo.transport.utils

import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.TrustManagerFactory

/**
 * Trust managers over the app's own root certificate (res/raw/rootca_ssl_rsa2022), used to accept
 * pages whose certificate chains to that root but not to a system one.
 */
object ManualTrustManagerFactory {

    val trustStore: TrustManagerFactory by lazy {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        keyStore.load(null, null)
        try {
            App.appContext.resources.openRawResource(R.raw.rootca_ssl_rsa2022).use { input ->
                CertificateFactory.getInstance("X.509").generateCertificates(input)
                    .forEachIndexed { index, cert -> keyStore.setCertificateEntry("root$index", cert) }
            }
        } catch (_: Exception) {
            // An unreadable certificate leaves the store empty, so nothing extra is trusted.
        }
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keyStore) }
    }
}
