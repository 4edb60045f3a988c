/*
 * Reacts to the start and end of the NFC screen's animated drawables, with action choosing the
 * role. Codes 3 and 4 play a short vibration when their animation starts. When an animation ends,
 * codes 0-2 check the fragment's nfcState and post the next animation task to the matching image
 * view. Code 3 resets a failed state after five seconds, and any other code triggers a delayed
 * refresh.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import app.review.delayCoroutine
import kotlinx.coroutines.launch

class NfcAnimationCallback2(private val action: Int, private val fragment: VirtualCardFragment2) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationStart(drawable: Drawable?) {


        // Only codes 3 and 4 add haptic feedback, and every code still calls the base
        // onAnimationStart.
        when (action) {

                3 -> {


                super.onAnimationStart(drawable)



                    try {

                // Timings and amplitudes pair up by index: 50 ms at 100, a 0 ms step at 0, 50 ms
                // at 125, then 25, 75 and 25 ms at 100, 150 and 100, for 225 ms in total. Repeat
                // -1 plays the pattern once.
                val milliseconds = longArrayOf(50, 0, 50, 25, 75, 25)
                val amplitudes = intArrayOf(
                    100,
                    0,
                    125,
                    100,
                    150,
                    100
                )



                // From Android 12 (S) the default vibrator comes from VibratorManager. Earlier
                // versions ask for Vibrator directly, which can yield null.
                val vibrator: Vibrator? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        (ContextCompat.getSystemService(
                            fragment.requireContext(),
                            VibratorManager::class.java
                        ) as VibratorManager).defaultVibrator
                    else
                        ContextCompat.getSystemService(
                            fragment.requireContext(),
                            Vibrator::class.java
                        )




                // Without a vibrator service or hardware, the feedback is skipped, and the
                // surrounding try swallows any failure, so the animation goes on either way.
                if (vibrator != null) {


                    if (vibrator.hasVibrator()) {

                        // Amplitudes need VibrationEffect (API 26). Older versions get the plain
                        // timing pattern, whose first value is read as an initial off time and
                        // whose amplitudes are dropped.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            val vibe = android.os.VibrationEffect.createWaveform(milliseconds, amplitudes, -1)
                            vibrator.vibrate(vibe)
                        } else vibrator.vibrate(milliseconds, -1)

                    }
                }


                    } catch (e: Exception) { }



            }

            // Code 4 plays a longer seven-step pattern of 25, 75, 25, 50, 25, 75 and 25 ms at 100,
            // 150, 100, 125, 100, 150 and 100, 300 ms in total, using the same vibrator lookup.
            4 -> {


                    super.onAnimationStart(drawable)



                try {


                        val milliseconds = longArrayOf(25, 75, 25, 50, 25, 75, 25)
                        val amplitudes = intArrayOf(
                            100,
                            150,
                            100,
                            125,
                            100,
                            150,
                            100
                        )



                        val vibrator: Vibrator? =
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                                (ContextCompat.getSystemService(
                                    fragment.requireContext(),
                                    VibratorManager::class.java
                                ) as VibratorManager).defaultVibrator
                            else
                                ContextCompat.getSystemService(
                                    fragment.requireContext(),
                                    Vibrator::class.java
                                )




                        if (vibrator != null) {


                            if (vibrator.hasVibrator()) {

                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    val vibe = android.os.VibrationEffect.createWaveform(milliseconds, amplitudes, -1)
                                    vibrator.vibrate(vibe)
                                } else vibrator.vibrate(milliseconds, -1)

                            }
                        }


                    } catch (e: Exception) { }



            }

            else -> super.onAnimationStart(drawable)

        }


    }


    override fun onAnimationEnd(drawable: Drawable?) {


        // Each end is dispatched by the view that finished, and state 0 is checked before the
        // ready, reading and fail states.
        when(action) {

            //NFC SEARCH IMAGE VIEW:
            0 -> {

                // Search view: state 0 posts task 22, ready or reading posts 23, fail posts 24,
                // and any other state posts 25, so this view always queues a next task.
                if(fragment.nfcState == 0) fragment.nfcSearchImageView.post(NfcAnimationTask(fragment, 22))
                else if(fragment.nfcState == fragment.nfcReadyState || fragment.nfcState == fragment.nfcReadingState)
                    fragment.nfcSearchImageView.post(NfcAnimationTask(fragment, 23))
                else if(fragment.nfcState == fragment.nfcFailState)
                    fragment.nfcSearchImageView.post(NfcAnimationTask(fragment, 24))
                else fragment.nfcSearchImageView.post(NfcAnimationTask(fragment, 25))

            }

            //NFC TRANSITION IMAGE VIEW:
            1 -> {


                // Transition view: state 0, ready/reading and fail post tasks 26, 27 and 28. Any
                // other state posts nothing, so no further task is queued from this view.
                if(fragment.nfcState == 0) fragment.nfcTransitionImageView.post(NfcAnimationTask(fragment, 26))
                else if(fragment.nfcState == fragment.nfcReadyState || fragment.nfcState == fragment.nfcReadingState)
                    fragment.nfcTransitionImageView.post(NfcAnimationTask(fragment, 27))
                else if(fragment.nfcState == fragment.nfcFailState)
                fragment.nfcTransitionImageView.post(NfcAnimationTask(fragment, 28))

            }


            //NFC READ IMAGE VIEW:
            2 -> {

                // Read view: state 0 posts task 29, and states other than 0, ready/reading or fail
                // post nothing.
                if(fragment.nfcState == 0) fragment.nfcReadImageView.post(NfcAnimationTask(fragment, 29))
                else if(fragment.nfcState == fragment.nfcReadyState || fragment.nfcState == fragment.nfcReadingState)
                    // Transition and read hand off to NfcAnimationTask2 instead of
                    // NfcAnimationTask.
                    fragment.nfcReadImageView.post(NfcAnimationTask2(fragment, 0))
                else if(fragment.nfcState == fragment.nfcFailState)
                    fragment.nfcReadImageView.post(NfcAnimationTask2(fragment, 1))



            }


            // Code 3 waits 5000 ms in the fragment's lifecycle scope and, only if nfcState is
            // still the fail state by then, sets it back to 0. The coroutine is cancelled if the
            // fragment's lifecycle is destroyed first.
            3 -> fragment.lifecycleScope.launch { delayCoroutine(5000L); if (fragment.nfcState == fragment.nfcFailState) fragment.setNfcState(0) }



            else -> fragment.lifecycleScope.launch { fragment.delayedRefresh() }



        }



    }



}
