/*
 * Reacts to the start and end of vector animations on the NFC payment screen and the PIN screen,
 * with kind picking the fragment and the reaction. For kinds 0 and 1, the end of an animation
 * posts an NfcStateTask to the search or read image, with a code chosen from the fragment's
 * nfcState. For kind 2, the end launches a status update and the start plays a vibration. Any
 * other kind drives the PIN error indicator. Posting to a view defers the task until the current
 * callback returns.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import app.main.PinFragment
import app.main.PinIndicatorRunnable
import kotlinx.coroutines.launch

/**
 * Animation callback shared by the NFC and PIN screens; [kind] selects which
 * fragment reacts and how.
 */
class NfcAnimationCallback(
    val target: Fragment,
    val kind: Int,
) : Animatable2Compat.AnimationCallback() {
    /**
     * Example: for kind 0 with nfcState equal to STATE_READ, code 12 is posted; for kind 1 the
     * same state gives 16.
     */
    override fun onAnimationEnd(drawable: Drawable?) {
        when (kind) {
            0 -> {
                val fragment = target as TicketPayFragment
                val s = fragment.nfcState
                if (s == 0) {
                    fragment.nfcSearchImageView.post(NfcStateTask(fragment, 11))
                } else if (s == fragment.STATE_READ) {
                    fragment.nfcSearchImageView.post(NfcStateTask(fragment, 12))
                } else if (s == fragment.STATE_FAIL) {
                    fragment.nfcSearchImageView.post(NfcStateTask(fragment, 13))
                } else {
                    fragment.nfcSearchImageView.post(NfcStateTask(fragment, 14))
                }
            }
            // This case has no fallback branch, so any other state posts nothing and no further
            // task follows.
            1 -> {
                val fragment = target as TicketPayFragment
                val s = fragment.nfcState
                if (s == 0) {
                    fragment.nfcReadImageView.post(NfcStateTask(fragment, 15))
                } else if (s == fragment.STATE_READ) {
                    fragment.nfcReadImageView.post(NfcStateTask(fragment, 16))
                } else if (s == fragment.STATE_FAIL) {
                    fragment.nfcReadImageView.post(NfcStateTask(fragment, 17))
                }
            }
            2 -> {
                val fragment = target as TicketPayFragment
                // The coroutine belongs to the fragment's lifecycleScope, so it is cancelled when
                // the fragment is destroyed.
                fragment.lifecycleScope.launch { updateNfcStatus(fragment) }
            }
            else -> {
                // Every kind other than 0 to 2 lands here, and the target must then be a
                // PinFragment or the cast throws.
                val fragment = target as PinFragment
                fragment.mImageViewPINErrorView.post(PinIndicatorRunnable(fragment, 2))
            }
        }
    }

    override fun onAnimationStart(drawable: Drawable?) {
        when (kind) {
            2 -> {
                // Plays a short vibration pattern; any failure of the vibrator
                // service is swallowed.
                super.onAnimationStart(drawable)
                // Seven segments total 300 ms; on the legacy path the array alternates off and on
                // starting with off, giving 75, 50 and 75 ms pulses, and -1 means no repeat.
                val timings = longArrayOf(25L, 75L, 25L, 50L, 25L, 75L, 25L)
                val amplitudes = intArrayOf(100, 150, 100, 125, 100, 150, 100)
                val f = target as TicketPayFragment
                try {
                    // From API 31 the default vibrator comes from VibratorManager; before that the
                    // Vibrator service is fetched directly and may be null.
                    val vibrator: Vibrator? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        (ContextCompat.getSystemService(f.requireContext(),
                            VibratorManager::class.java) as VibratorManager).defaultVibrator
                    } else {
                        ContextCompat.getSystemService(f.requireContext(),
                            Vibrator::class.java)
                    }
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // Per-segment amplitudes apply only from API 26; older devices get the
                        // plain on/off pattern.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(android.os.VibrationEffect.createWaveform(timings, amplitudes, -1))
                        } else {
                            vibrator.vibrate(timings, -1)
                        }
                    }
                } catch (_: Exception) {}
            }
            else -> super.onAnimationStart(drawable)
        }
    }
}
