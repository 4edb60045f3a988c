/*
 * Runs the NFC phone animation sequence, where each kind belongs to one animated image view. When
 * that view's animation ends, the callback reads the fragment's currentState and posts the next
 * CardStateRunnable or CardAnimationRunner onto the view. Animation starts update the fragment's
 * initialized flag, and for kind 6 they also trigger a short vibration. The branch is chosen by
 * state 0, stateRead or stateError, and for kind 1 also by stateDisabled. A state that matches
 * none of these posts nothing, so the sequence stops there.
 */
package app.ui

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.Animatable2Compat

// kind selects which image view of the fragment this callback drives
class PhoneAnimationCallback(private val fragment: NfcCardFragment2, private val kind: Int) : Animatable2Compat.AnimationCallback() {
   /**
    * Each follow-up is posted to the view's message queue instead of being run directly, so it
    * runs on the UI thread after this callback returns.
    */
   override fun onAnimationEnd(drawable: Drawable?) {
      when (this.kind) {
         0 -> {
            val state: Int = fragment.currentState
            if (state == 0 || state == fragment.stateError) {
               fragment.waveFastImageView.post(CardStateRunnable(fragment, 17))
            } else if (state == fragment.stateRead) {
               fragment.waveFastImageView.post(CardStateRunnable(fragment, 18))
            }
         }
         1 -> if (fragment.currentState == fragment.stateDisabled) {
            fragment.phoneDisableImageView.post(CardStateRunnable(fragment, 19))
         } else {
            fragment.phoneDisableImageView.post(CardStateRunnable(fragment, 20))
         }
         2 -> {
            val state: Int = fragment.currentState
            if (state == 0) {
               // In state 0 the next step waits 2000 ms; the read and error states go on at once.
               fragment.phoneInImageView.postDelayed(CardStateRunnable(fragment, 22), 2000L)
            } else if (state == fragment.stateRead) {
               fragment.phoneInImageView.post(CardStateRunnable(fragment, 23))
            } else if (state == fragment.stateError) {
               fragment.phoneInImageView.post(CardStateRunnable(fragment, 24))
            }
         }
         3 -> {
            val state: Int = fragment.currentState
            if (state == 0) {
               // A 0 ms delay still queues the step behind pending view work, just like post.
               fragment.phoneOutImageView.postDelayed(CardStateRunnable(fragment, 26), 0L)
            } else if (state == fragment.stateRead) {
               fragment.phoneOutImageView.post(CardStateRunnable(fragment, 27))
            } else if (state == fragment.stateError) {
               fragment.phoneOutImageView.post(CardStateRunnable(fragment, 28))
            }
         }
         4 -> {
            val state: Int = fragment.currentState
            if (state == 0) {
               fragment.phoneInX2ImageView.post(CardStateRunnable(fragment, 29))
            } else if (state == fragment.stateRead) {
               // From here on, follow-ups are CardAnimationRunner steps instead of
               // CardStateRunnable ones.
               fragment.phoneInX2ImageView.post(CardAnimationRunner(fragment, 0))
            } else if (state == fragment.stateError) {
               fragment.phoneInX2ImageView.post(CardAnimationRunner(fragment, 1))
            }
         }
         5 -> {
            val state: Int = fragment.currentState
            if (state == 0) {
               fragment.phoneReadImageView.post(CardAnimationRunner(fragment, 2))
            } else if (state == fragment.stateRead) {
               fragment.phoneReadImageView.post(CardAnimationRunner(fragment, 3))
            } else if (state == fragment.stateError) {
               fragment.phoneReadImageView.post(CardAnimationRunner(fragment, 4))
            }
         }
         6 -> {
            val state: Int = fragment.currentState
            if (state == 0) {
               fragment.phoneErrorImageView.post(CardAnimationRunner(fragment, 6))
            } else if (state == fragment.stateRead) {
               fragment.phoneErrorImageView.post(CardAnimationRunner(fragment, 7))
            } else if (state == fragment.stateError) {
               // Only the error case is delayed here, by 3000 ms.
               fragment.phoneErrorImageView.postDelayed(CardAnimationRunner(fragment, 8), 3000L)
            }
         }
         else -> {
            // Kind 7 and any other unmatched kind land here and drive the slow wave view; state 0
            // and the error state share one step.
            val state: Int = fragment.currentState
            if (state == 0 || state == fragment.stateError) {
               fragment.waveSlowImageView.post(CardAnimationRunner(fragment, 10))
            } else if (state == fragment.stateRead) {
               fragment.waveSlowImageView.post(CardAnimationRunner(fragment, 11))
            }
         }
      }
   }

   override fun onAnimationStart(drawable: Drawable?) {
      // Only kinds 1 to 6 add work after the base call; kind 0 and kinds above 6 just call super.
      when (this.kind) {
         1 -> {
            super.onAnimationStart(drawable)
            fragment.phoneDisableImageView.post(CardStateRunnable(fragment, 21))
         }
         2 -> {
            super.onAnimationStart(drawable)
            fragment.phoneInImageView.post(AppStateRunnable(0))
            fragment.initialized = false
         }
         3 -> {
            super.onAnimationStart(drawable)
            // Kind 3 is the only start that sets initialized to true; kinds 2, 4, 5 and 6 clear
            // it.
            fragment.initialized = true
            fragment.phoneOutImageView.post(CardStateRunnable(fragment, 25))
         }
         4 -> {
            super.onAnimationStart(drawable)
            fragment.phoneInX2ImageView.post(AppStateRunnable(0))
            fragment.initialized = false
         }
         5 -> {
            super.onAnimationStart(drawable)
            fragment.phoneReadImageView.post(CardAnimationRunner(fragment, 5))
            fragment.initialized = false
         }
         6 -> {
            super.onAnimationStart(drawable)
            fragment.phoneReadImageView.post(CardAnimationRunner(fragment, 9))
            fragment.initialized = false

            // vibration is best-effort; any failure is ignored
            try {
               // The seven timings add up to 300 ms. On API 26 and later each timing is one
               // segment at its matching amplitude, for example 25 ms at 100 and then 75 ms at
               // 150, so the device vibrates for the full 300 ms.
               val timings =
                  longArrayOf(
                     25L,
                     75L,
                     25L,
                     50L,
                     25L,
                     75L,
                     25L
                  )
               // createWaveform needs amplitudes of the same length as timings, and each value
               // must lie in its 1 to 255 range.
               val amplitudes = intArrayOf(
                  100,
                  150,
                  100,
                  125,
                  100,
                  150,
                  100
               )
               val sdk = Build.VERSION.SDK_INT
               val vibrator: Vibrator?
               if (sdk >= 31) {
                  val systemService = ContextCompat.getSystemService(fragment.requireContext(), VibratorManager::class.java)
                  vibrator = (systemService as VibratorManager).defaultVibrator
               } else {
                  vibrator = ContextCompat.getSystemService(fragment.requireContext(), Vibrator::class.java)
               }

               if (vibrator != null && vibrator.hasVibrator()) {
                  if (sdk >= 26) {
                     vibrator.vibrate(android.os.VibrationEffect.createWaveform(timings, amplitudes, -1))
                  } else {
                     // Before API 26 the pattern alternates off and on, starting with off: 25 off,
                     // 75 on, 25 off, 50 on, 25 off, 75 on, 25 off, which gives 200 ms of
                     // vibration. The -1 means the pattern does not repeat.
                     vibrator.vibrate(timings, -1)
                  }
               }
            } catch (e: Exception) {
            }
         }
         else -> super.onAnimationStart(drawable)
      }
   }
}
