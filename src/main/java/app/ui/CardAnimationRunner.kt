/*
 * Performs one UI step on the card fragment, and the n fixed at construction picks which step, so
 * each n needs its own instance. Most steps show one phone image, hide the one it replaces and
 * start the matching animation. Others set text, leave the error state or start a wave.
 */
package app.ui

import android.view.View
import ru.cyvezo.transport.R

class CardAnimationRunner(val f: NfcCardFragment2, val n: Int) : Runnable {
    override fun run() {
        when (n) {
            // Cases 0, 2, 4, 6 and 7 swap images: 0 goes from the in image to read, 2 from read to
            // out, 4 from read to error, 6 from error to out, and 7 from error to read.
            0 -> {
                f.phoneReadImageView.setVisibility(View.VISIBLE)
                f.phoneInX2ImageView.setVisibility(View.INVISIBLE)
                f.animCardRead.start()
            }
            1 -> {
                f.phoneErrorImageView.setVisibility(View.VISIBLE)
                f.phoneInX2ImageView.setVisibility(View.INVISIBLE)
                f.animCardError.start()
            }
            2 -> {
                f.phoneOutImageView.setVisibility(View.VISIBLE)
                f.phoneReadImageView.setVisibility(View.INVISIBLE)
                f.animCardOut.start()
            }
            3 -> {  /// Read
                // Restarts the read animation and leaves every visibility unchanged.
                f.animCardRead.start()
            }
            4 -> {  /// Error
                f.phoneErrorImageView.setVisibility(View.VISIBLE)
                f.phoneReadImageView.setVisibility(View.INVISIBLE)
                f.animCardError.start()
            }
            5 -> {
                try {
                    // If either call throws, the rest of this branch is skipped without notice.
                    f.title.setText(f.getString(R.string.card_write_progress_title))
                    f.description.setText(f.getString(R.string.card_read_keep_description))
                } catch (ex: java.lang.Exception) {}
            }
            6 -> {
                f.phoneOutImageView.setVisibility(View.VISIBLE)
                f.phoneErrorImageView.setVisibility(View.INVISIBLE)
                f.animCardOut.start()
            }
            7 -> {
                f.phoneReadImageView.setVisibility(View.VISIBLE)
                f.phoneErrorImageView.setVisibility(View.INVISIBLE)
                f.animCardRead.start()
            }
            8 -> {
                // Resets to state 0 only while the fragment is still in the error state.
                if (f.currentState == f.stateError) f.setState(0)
            }
            9 -> {
                try {
                    f.title.setText(if (f.lastPhase == -22) f.getString(R.string.card_write_done_title) else f.getString(R.string.card_read_done_title))
                    f.description.setText(f.getString(R.string.card_read_done_description))
                } catch (ex: java.lang.Exception) {}
            }
            10 -> {
                f.animWaveSlow.start()
            }
            else -> {
                // Every n outside 0 to 10 lands here.
                f.waveFastImageView.setVisibility(View.VISIBLE)
                f.waveSlowImageView.setVisibility(View.INVISIBLE)
                f.animWaveFast.start()
            }
        }
    }

}
