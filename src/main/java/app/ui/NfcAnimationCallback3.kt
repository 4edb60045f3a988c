/*
 * Chains the NFC screen's animations on a VirtualCardFragment. When an animated drawable ends, the
 * fragment's current nfcState decides which view action or animation is posted next, so the
 * search, transition, read and fail animations follow the scan state. When their animation ends,
 * kind 3 launches resetAfterDelay in a coroutine on the fragment's lifecycle scope, and kinds
 * above 3 launch delayedHide. When their animation starts, kinds 3 and 4 also play a short
 * vibration. This uses VibratorManager from API 31 and the plain Vibrator service below it, and
 * any exception while vibrating is ignored.
 */
package app.ui

import a.CoroutineLauncher
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import app.compat.ActivityLauncher
import androidx.lifecycle.lifecycleScope

class NfcAnimationCallback3(
    val kind: Int,
    val nfcFragment: VirtualCardFragment
) : androidx.vectordrawable.graphics.drawable.Animatable2Compat.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        when (kind) {
            // Kind 0 maps state 0 to action 23, the reading or ready state to 24, failure to 25
            // and any other state to 26.
            0 -> when {
                nfcFragment.nfcState == 0 -> nfcFragment.nfcSearchImageView.post(NfcViewAction(nfcFragment, 23))
                nfcFragment.nfcState == nfcFragment.nfcReadingState || nfcFragment.nfcState == nfcFragment.nfcReadyState -> nfcFragment.nfcSearchImageView.post(NfcViewAction(nfcFragment, 24))
                nfcFragment.nfcState == nfcFragment.nfcFailState -> nfcFragment.nfcSearchImageView.post(NfcViewAction(nfcFragment, 25))
                else -> nfcFragment.nfcSearchImageView.post(NfcViewAction(nfcFragment, 26))
            }
            // Unlike kind 0 there is no fallback branch, so a state matching none of these posts
            // nothing and the chain stops here.
            1 -> when {
                nfcFragment.nfcState == 0 -> nfcFragment.nfcTransitionImageView.post(NfcViewAction(nfcFragment, 27))
                nfcFragment.nfcState == nfcFragment.nfcReadingState || nfcFragment.nfcState == nfcFragment.nfcReadyState -> nfcFragment.nfcTransitionImageView.post(NfcViewAction(nfcFragment, 28))
                nfcFragment.nfcState == nfcFragment.nfcFailState -> nfcFragment.nfcTransitionImageView.post(NfcViewAction(nfcFragment, 29))
            }
            2 -> when {
                // At state 0 the read view is hidden and the search view is shown before the
                // search animation restarts, so only one of the two is visible.
                nfcFragment.nfcState == 0 -> nfcFragment.nfcReadImageView.post { nfcFragment.nfcSearchImageView.visibility = android.view.View.VISIBLE; nfcFragment.nfcReadImageView.visibility = android.view.View.INVISIBLE; nfcFragment.animNFCSearch.start() }
                nfcFragment.nfcState == nfcFragment.nfcReadingState || nfcFragment.nfcState == nfcFragment.nfcReadyState -> nfcFragment.nfcReadImageView.post { nfcFragment.animNFCRead.start() }
                nfcFragment.nfcState == nfcFragment.nfcFailState -> nfcFragment.nfcReadImageView.post { nfcFragment.nfcFailImageView.visibility = android.view.View.VISIBLE; nfcFragment.nfcReadImageView.visibility = android.view.View.INVISIBLE; nfcFragment.animNFCFail.start() }
            }
            3 -> {
                val s = nfcFragment.lifecycleScope
                // The coroutine runs in the fragment's lifecycleScope, so it is cancelled if the
                // fragment is destroyed before it finishes.
                CoroutineLauncher.v(s, null, null, { resetAfterDelay(nfcFragment) }, 3)
            }
            else -> {
                val s = nfcFragment.lifecycleScope
                // Every kind not matched above, not only 4, schedules delayedHide this way.
                CoroutineLauncher.v(s, null, null, { nfcFragment.delayedHide() }, 3)
            }
        }
    }

    override fun onAnimationStart(drawable: Drawable?) {
        when (kind) {
            3 -> {
                super.onAnimationStart(drawable)
                try {
                    // Timings pair with amplitudes by index. The pattern is 50 ms at 100, 0 ms
                    // off, 50 at 125, 25 at 100, 75 at 150 and 25 at 100, 225 ms in all, and
                    // repeat index -1 plays it once.
                    val miliseconds = longArrayOf(50, 0, 50, 25, 75, 25)
                    val amplitude = intArrayOf(100, 0, 125, 100, 150, 100)

                    val vibrator: Vibrator?
                    if (Build.VERSION.SDK_INT >= 31) {
                        val vibratorManager = ActivityLauncher.getSystemService(
                            nfcFragment.requireContext(),
                            VibratorManager::class.java
                        ) as VibratorManager
                        vibrator = vibratorManager.defaultVibrator
                    } else {
                        vibrator = ActivityLauncher.getSystemService(
                            nfcFragment.requireContext(),
                            Vibrator::class.java
                        )
                    }

                    // hasVibrator skips devices without vibration hardware.
                    if (vibrator != null && vibrator.hasVibrator()) {
                        // Per-step amplitudes need VibrationEffect from API 26. Older devices get
                        // the timing-only call, which reads the array as alternating wait and
                        // vibrate durations starting with a wait and ignores amplitudes.
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(
                                android.os.VibrationEffect.createWaveform(
                                    miliseconds,
                                    amplitude, -1
                                )
                            )
                        } else {
                            vibrator.vibrate(miliseconds, -1)
                        }
                    }
                } catch (_: Exception) {
                }
            }
            4 -> {
                super.onAnimationStart(drawable)
                try {
                    // Kind 4 uses seven steps, 25, 75, 25, 50, 25, 75 and 25 ms, 300 ms in all, at
                    // amplitudes between 100 and 150, and otherwise takes the same path as kind 3.
                    val miliseconds = longArrayOf(25, 75, 25, 50, 25, 75, 25)
                    val amplitude = intArrayOf(100, 150, 100, 125, 100, 150, 100)

                    val vibrator: Vibrator?
                    if (Build.VERSION.SDK_INT >= 31) {
                        val vibratorManager = ActivityLauncher.getSystemService(
                            nfcFragment.requireContext(),
                            VibratorManager::class.java
                        ) as VibratorManager
                        vibrator = vibratorManager.defaultVibrator
                    } else {
                        vibrator = ActivityLauncher.getSystemService(
                            nfcFragment.requireContext(),
                            Vibrator::class.java
                        )
                    }

                    if (vibrator != null && vibrator.hasVibrator()) {
                        if (Build.VERSION.SDK_INT >= 26) {
                            vibrator.vibrate(
                                android.os.VibrationEffect.createWaveform(
                                    miliseconds,
                                    amplitude, -1
                                )
                            )
                        } else {
                            vibrator.vibrate(miliseconds, -1)
                        }
                    }
                } catch (_: Exception) {
                }
            }
            else -> super.onAnimationStart(drawable)
        }
    }

}
