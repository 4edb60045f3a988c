package androidx.profileinstaller

import java.io.Serializable

/**
 * ProfileInstaller's DiagnosticsCallback under its short name: a(code, data) receives each result
 * code, and c() the one diagnostic it reports (DIAGNOSTIC_PROFILE_IS_COMPRESSED).
 */
interface f : ProfileInstaller.DiagnosticsCallback {
    fun a(code: Int, data: Serializable?)

    fun c()

    override fun onResultReceived(code: Int, data: Any?) {
        a(code, data as? Serializable)
    }

    override fun onDiagnosticReceived(code: Int, data: Any?) {
        if (code == ProfileInstaller.DIAGNOSTIC_PROFILE_IS_COMPRESSED) {
            c()
        }
    }
}
