/*
 * Holds display state for the sign-up profile step, plus a helper that strips unwanted characters
 * from typed text. The step getter returns the same object as errorContainerVisibility, so a write
 * through either one is seen by both.
 */
package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.R

class SignupProfileFragmentViewModel(cityExport: WorkerRegistry) : ViewModel() {

    val errorContainerVisibility: MutableLiveData<Int?> = MutableLiveData<Int?>(0)
    /** Logo visibility, set from the keyboard state. */
    val step: MutableLiveData<Int?> get() = errorContainerVisibility
    val errorIcon: MutableLiveData<Int?> = MutableLiveData<Int?>(R.drawable.logo_registration_big)
    val successIcon: MutableLiveData<Int?> = MutableLiveData<Int?>(R.dimen.signupBigLogoWidthPercent)

    val dimmedAlpha: MutableLiveData<Float?> = MutableLiveData<Float?>(0.3f)
    val enabledAlpha: MutableLiveData<Float> = MutableLiveData<Float>(0.4f)

    // Trims the text and drops surrogates (19), non-spacing marks (6) and other symbols (28).
    fun removeControlCharacters(s: String): String {
        if (s.isEmpty()) return s
        val trimmed = s.trim()
        val sb = CharArray(trimmed.length)
        var idx = 0
        for (c in trimmed.toCharArray()) {
            val type = Character.getType(c)
            if (type != 19 && type != 6 && type != 28) {
                sb[idx++] = c
            }
        }
        return String(sb, 0, idx)
    }
}
