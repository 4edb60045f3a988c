package androidx.biometric

typealias s_2 = BiometricPrompt.AuthenticationResult
