package androidx.biometric

/** Holder of a prompt's view model (d) that an authentication result is published on. */
class o_2(@JvmField val d: BiometricViewModel) {
    /** The view model's own (package-private) result setter: creates the LiveData on first use. */
    fun publish(result: BiometricPrompt.AuthenticationResult) {
        d.setAuthenticationResult(result)
    }
}
