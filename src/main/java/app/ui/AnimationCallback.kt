/*
 * Reacts to the start and end of the call screen's animated drawables by posting the next step
 * onto one of the fragment's image views, with type choosing the view and the steps. On start,
 * types 3 to 7 also set the fragment's isOutgoing flag, and type 7 plays a short vibration. On
 * end, the next step is chosen by comparing the fragment's currentState with 0, successState,
 * errorState or disabledState, so the fragment must set its state before the drawable finishes.
 * Follow-up work is posted to a view rather than run inline, so it runs on the UI thread after
 * this callback returns.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.core.content.ContextCompat as ContextHolder

// type selects which image view of the fragment this callback drives
class AnimationCallback(val fragment: CallFragment, val type: Int) : Animatable2Compat.AnimationCallback() {

    /**
     * Types 2 to 7 each call super and post a start step; any other type, including 0 and 1, only
     * calls super.
     */
    override fun onAnimationStart(drawable: Drawable?) {
        val fragment = this.fragment
        when (type) {
            2 -> {
                super.onAnimationStart(drawable)
                fragment.phoneDisableImageView.post(PhoneAnimStepRunnable(fragment, 16))
            }

            3 -> {
                super.onAnimationStart(drawable)
                fragment.phoneInImageView.post(PinDelayedAction(0))
                fragment.isOutgoing = false
            }

            4 -> {
                super.onAnimationStart(drawable)
                // Type 4 is the only branch that marks the call as outgoing; types 3, 5, 6 and 7
                // clear the flag and type 2 leaves it alone.
                fragment.isOutgoing = true
                fragment.phoneOutImageView.post(PhoneAnimStepRunnable(fragment, 22))
            }

            5 -> {
                super.onAnimationStart(drawable)
                fragment.phoneInX2ImageView.post(PinDelayedAction(0))
                fragment.isOutgoing = false
            }

            6 -> {
                super.onAnimationStart(drawable)
                // Types 6 and 7 drive the same view and differ only in the reset argument, 2
                // versus 6.
                fragment.phoneReadImageView.post(ViewResetRunnable(fragment, 2))
                fragment.isOutgoing = false
            }

            7 -> {
                super.onAnimationStart(drawable)
                fragment.phoneReadImageView.post(ViewResetRunnable(fragment, 6))
                fragment.isOutgoing = false
                try {
                    // The pattern plays once (repeat index -1) and lasts 25+75+25+50+25+75+25 =
                    // 300 ms; both arrays must have the same length, here 7, and since every
                    // amplitude is non-zero all seven segments vibrate, at strengths from 100 to
                    // 150.
                    val timings = longArrayOf(25L, 75L, 25L, 50L, 25L, 75L, 25L)
                    val amplitudes = intArrayOf(100, 150, 100, 125, 100, 150, 100)
                    val sdk = Build.VERSION.SDK_INT
                    // From API 31 the vibrator comes from VibratorManager's default; below that
                    // the Vibrator service is requested directly and may be null.
                    val vibrator: Vibrator? = if (sdk >= 31) {
                        val systemService = ContextHolder.getSystemService(
                            fragment.requireContext(),
                            VibratorManager::class.java
                        )
                        (systemService as VibratorManager).defaultVibrator
                    } else {
                        ContextHolder.getSystemService(fragment.requireContext(), Vibrator::class.java)
                    }
                    // Devices without vibration hardware skip the pattern.
                    if (vibrator != null && vibrator.hasVibrator()) {
                        if (sdk >= 26) {
                            vibrator.vibrate(android.os.VibrationEffect.createWaveform(timings, amplitudes, -1))
                        } else {
                            // Before API 26 amplitudes are ignored and the array is read as
                            // alternating off and on durations starting with off, so the first 25
                            // ms is a pause and the device vibrates for 75, 50 and 75 ms.
                            @Suppress("DEPRECATION")
                            vibrator.vibrate(timings, -1)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            else -> super.onAnimationStart(drawable)
        }
    }

    override fun onAnimationEnd(drawable: Drawable?) {
        val fragment = this.fragment
        when (type) {
            0 -> {
                val state = fragment.currentState
                // State 0 takes the same step as errorState; a state that is none of these nor
                // successState posts nothing and the wave stops.
                if (state != 0 && state != fragment.errorState) {
                    if (state == fragment.successState) {
                        fragment.waveSlowImageView.post(PhoneAnimStepRunnable(fragment, 13))
                    }
                } else {
                    fragment.waveSlowImageView.post(PhoneAnimStepRunnable(fragment, 12))
                }
            }

            1 -> {
                val state = fragment.currentState
                // Same rule as type 0, with steps 14 and 15 on the fast wave.
                if (state != 0 && state != fragment.errorState) {
                    if (state == fragment.successState) {
                        fragment.waveFastImageView.post(PhoneAnimStepRunnable(fragment, 15))
                    }
                } else {
                    fragment.waveFastImageView.post(PhoneAnimStepRunnable(fragment, 14))
                }
            }

            2 -> {
                // Type 2 has no idle case: any state other than disabledState takes step 18.
                if (fragment.currentState == fragment.disabledState) {
                    fragment.phoneDisableImageView.post(PhoneAnimStepRunnable(fragment, 17))
                } else {
                    fragment.phoneDisableImageView.post(PhoneAnimStepRunnable(fragment, 18))
                }
            }

            3 -> {
                val state = fragment.currentState
                if (state == 0) {
                    // In state 0 the next step waits 2000 ms, whereas type 4 in the same state
                    // continues without delay; any state other than 0, successState or errorState
                    // posts nothing.
                    fragment.phoneInImageView.postDelayed(PhoneAnimStepRunnable(fragment, 19), 2000L)
                } else if (state == fragment.successState) {
                    fragment.phoneInImageView.post(PhoneAnimStepRunnable(fragment, 20))
                } else if (state == fragment.errorState) {
                    fragment.phoneInImageView.post(PhoneAnimStepRunnable(fragment, 21))
                }
            }

            4 -> {
                val state = fragment.currentState
                if (state == 0) {
                    fragment.phoneOutImageView.postDelayed(PhoneAnimStepRunnable(fragment, 23), 0L)
                } else if (state == fragment.successState) {
                    fragment.phoneOutImageView.post(PhoneAnimStepRunnable(fragment, 24))
                } else if (state == fragment.errorState) {
                    fragment.phoneOutImageView.post(PhoneAnimStepRunnable(fragment, 25))
                }
            }

            5 -> {
                val state = fragment.currentState
                if (state == 0) {
                    fragment.phoneInX2ImageView.post(PhoneAnimStepRunnable(fragment, 26))
                } else if (state == fragment.successState) {
                    fragment.phoneInX2ImageView.post(PhoneAnimStepRunnable(fragment, 27))
                } else if (state == fragment.errorState) {
                    fragment.phoneInX2ImageView.post(PhoneAnimStepRunnable(fragment, 28))
                }
            }

            6 -> {
                val state = fragment.currentState
                if (state == 0) {
                    fragment.phoneReadImageView.post(PhoneAnimStepRunnable(fragment, 29))
                } else if (state == fragment.successState) {
                    fragment.phoneReadImageView.post(ViewResetRunnable(fragment, 0))
                } else if (state == fragment.errorState) {
                    fragment.phoneReadImageView.post(ViewResetRunnable(fragment, 1))
                }
            }

            else -> {
                // Reached by type 7 and by any type outside 0 to 7, all of which end on
                // phoneErrorImageView even though type 7 started on phoneReadImageView.
                val state = fragment.currentState
                if (state == 0) {
                    fragment.phoneErrorImageView.post(ViewResetRunnable(fragment, 3))
                } else if (state == fragment.successState) {
                    fragment.phoneErrorImageView.post(ViewResetRunnable(fragment, 4))
                } else if (state == fragment.errorState) {
                    // Only the error case here is delayed, so reset step 5 runs 3000 ms after the
                    // drawable ends.
                    fragment.phoneErrorImageView.postDelayed(ViewResetRunnable(fragment, 5), 3000L)
                }
            }
        }
    }
}
