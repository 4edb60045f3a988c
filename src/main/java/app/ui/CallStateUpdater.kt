/*
 * Applies one step of a card-reading screen's visual state to a CallFragment when run. The integer
 * given at construction picks the step, which either swaps which phone, card and wave images are
 * visible, starts or stops their animations, or sets the title and description text from string
 * resources. The fragment owns every view and animation touched here, along with the currentState,
 * pendingState and initialized fields that some steps read. Since run changes views, it has to run
 * on the thread that owns them. Any value outside the listed cases falls to the last branch.
 */
package app.ui

import android.view.View
import ru.cyvezo.transport.R

/**
 * Runs one update of the card/phone animations or texts on [fragment], selected by [stateId].
 */
class CallStateUpdater(val fragment: CallFragment, val stateId: Int) : Runnable {

    /**
     * Fragment fields are read when run executes, not when the runnable is built. So steps 6, 19
     * and 23 see currentState or pendingState as they stand at that moment.
     */
    override fun run() {
        when (stateId) {
            // Each text step (0, 3, 6, 10, 11, 16, 22) wraps getString and the assignments in a
            // catch-all. If the fragment is not attached to a context, getString throws, and the
            // old text is simply left in place.
            0 -> {
                try {
                    fragment.title.text = fragment.getString(R.string.card_read_ready_title)
                    fragment.description.text = fragment.getString(R.string.card_read_ready_description)
                } catch (e: Exception) {
                    // do nothing
                }
            }

            // Step 1 hides all seven phone and wave images, so the disabled-phone image becomes
            // the only visible one before its animation starts.
            1 -> {
                fragment.waveSlowImageView.visibility = View.INVISIBLE
                fragment.waveFastImageView.visibility = View.INVISIBLE
                fragment.phoneInImageView.visibility = View.INVISIBLE
                fragment.phoneInX2ImageView.visibility = View.INVISIBLE
                fragment.phoneOutImageView.visibility = View.INVISIBLE
                fragment.phoneReadImageView.visibility = View.INVISIBLE
                fragment.phoneErrorImageView.visibility = View.INVISIBLE

                fragment.phoneDisableImageView.visibility = View.VISIBLE
                fragment.animCardDisable.start()
            }

            // Step 2 hides the error and read images but stops neither of their animations.
            2 -> {
                fragment.phoneErrorImageView.visibility = View.INVISIBLE
                fragment.phoneReadImageView.visibility = View.INVISIBLE
            }
            // Step 3 stops the disable animation only when it is running, and only after both
            // texts were set without an exception.
            3 -> {
                try {
                    fragment.title.text = fragment.getString(R.string.card_read_progress_title)
                    fragment.description.text = fragment.getString(R.string.card_read_keep_description)
                    if (fragment.animCardDisable.isRunning) {
                        fragment.animCardDisable.stop()
                    }
                } catch (e: Exception) {
                    // do nothing
                }
            }
            // Step 4 acts as a toggle. If the error animation is running, it just stops it and
            // changes nothing else. Otherwise it starts a wave if needed, swaps the error image
            // for the read image and starts the read animation.
            4 -> {
                if (fragment.animCardError.isRunning) {
                    fragment.animCardError.stop()
                } else {
                    // The fast wave starts only when neither wave runs, so an already running slow
                    // wave is left alone rather than replaced.
                    if (!fragment.animWaveSlow.isRunning && !fragment.animWaveFast.isRunning) {
                        fragment.waveFastImageView.visibility = View.VISIBLE
                        fragment.animWaveFast.start()
                    }

                    fragment.phoneReadImageView.visibility = View.VISIBLE
                    fragment.phoneErrorImageView.visibility = View.INVISIBLE

                    fragment.animCardRead.start()
                }
            }
            5 -> {
                if (!fragment.animWaveSlow.isRunning && !fragment.animWaveFast.isRunning) {
                    fragment.waveFastImageView.visibility = View.VISIBLE
                    fragment.animWaveFast.start()
                }
                // The wave check above runs every time, but the double card-in is shown and
                // started only once fragment.initialized is true.
                if (fragment.initialized) {
                    fragment.phoneInX2ImageView.visibility = View.VISIBLE
                    fragment.phoneOutImageView.visibility = View.INVISIBLE
                    fragment.animCardInX2.start()
                }
            }
            6 -> {
                try {
                    // A pendingState of exactly -22 picks the write-done title, and any other
                    // value picks the read-done title. The description is the same in both cases.
                    fragment.title.text = if (fragment.pendingState == -22) {
                        fragment.getString(R.string.card_write_done_title)
                    } else {
                        fragment.getString(R.string.card_read_done_title)
                    }
                    fragment.description.text = fragment.getString(R.string.card_read_done_description)
                } catch (e: Exception) {
                    // do nothing
                }
            }
            // Steps 7 and 8 call stop without checking isRunning first, unlike steps 3 and 4.
            7 -> {
                fragment.animCardDisable.stop()
            }
            8 -> {
                fragment.animCardRead.stop()
            }
            9 -> {
                // Step 9 shows the error image without hiding the read or phone images. Any image
                // already visible stays visible beneath it.
                fragment.phoneErrorImageView.visibility = View.VISIBLE

                fragment.animCardError.start()
            }
            10 -> {
                try {
                    fragment.title.text = fragment.getString(R.string.nfc_off_title)
                    fragment.description.text = fragment.getString(R.string.nfc_off_description)
                } catch (e: Exception) {
                    // do nothing
                }
            }
            11 -> {
                try {
                    fragment.title.text = fragment.getString(R.string.card_read_ready_title)
                    fragment.description.text = fragment.getString(R.string.card_read_ready_description)
                } catch (e: Exception) {
                    // do nothing
                }
            }
            12 -> {
                // Steps 12 and 15 restart a wave animation without changing visibility. Steps 13
                // and 14 also swap the two wave images, so only the one being animated is shown.
                fragment.animWaveSlow.start()
            }
            13 -> {
                fragment.waveFastImageView.visibility = View.VISIBLE
                fragment.waveSlowImageView.visibility = View.INVISIBLE

                fragment.animWaveFast.start()
            }
            14 -> {
                fragment.waveSlowImageView.visibility = View.VISIBLE
                fragment.waveFastImageView.visibility = View.INVISIBLE

                fragment.animWaveSlow.start()
            }
            15 -> {
                fragment.animWaveFast.start()
            }
            16 -> {
                try {
                    fragment.title.text = fragment.getString(R.string.nfc_off_title)
                    fragment.description.text = fragment.getString(R.string.nfc_off_description)
                } catch (e: Exception) {
                    // do nothing
                }
            }
            17 -> {
                fragment.animCardDisable.start()
            }
            18 -> {
                fragment.phoneDisableImageView.visibility = View.INVISIBLE
            }
            19 -> {
                // Step 19 acts only while currentState is 0 and none of the read, double-in and in
                // animations is running. It also skips when card-out is already running, so a
                // repeated post does not restart it.
                if (fragment.currentState == 0) {
                    if (!fragment.animCardRead.isRunning && !fragment.animCardInX2.isRunning && !fragment.animCardIn.isRunning) {
                        if (!fragment.animCardOut.isRunning) {
                            fragment.phoneOutImageView.visibility = View.VISIBLE

                            fragment.phoneInImageView.visibility = View.INVISIBLE

                            fragment.animCardOut.start()
                        }
                    }
                }
            }
            20 -> {
                // Steps 20 and 21 end the single card-in phase by replacing the phone-in image
                // with the read or error image. Steps 27 and 28 do the same from the double-in
                // image.
                fragment.phoneReadImageView.visibility = View.VISIBLE

                fragment.phoneInImageView.visibility = View.INVISIBLE

                fragment.animCardRead.start()
            }
            21 -> {
                fragment.phoneErrorImageView.visibility = View.VISIBLE

                fragment.phoneInImageView.visibility = View.INVISIBLE

                fragment.animCardError.start()
            }
            22 -> {
                try {
                    fragment.title.text = fragment.getString(R.string.card_read_ready_title)
                    fragment.description.text = fragment.getString(R.string.card_read_ready_description)
                } catch (e: Exception) {
                    // do nothing
                }
            }
            23 -> {
                // Step 23 acts only while currentState is 0, and its two checks are independent.
                // The slow wave starts if no wave is running, and card-in starts unless a read or
                // error animation is still playing.
                if (fragment.currentState == 0) {
                    if (!fragment.animWaveSlow.isRunning && !fragment.animWaveFast.isRunning) {
                        fragment.waveSlowImageView.visibility = View.VISIBLE

                        fragment.animWaveSlow.start()
                    }
                    if (!fragment.animCardRead.isRunning && !fragment.animCardError.isRunning) {
                        fragment.phoneInImageView.visibility = View.VISIBLE
                        fragment.phoneOutImageView.visibility = View.INVISIBLE

                        fragment.animCardIn.start()
                    }
                }
            }
            24 -> {
                // Step 24 is step 5 without the initialized check, and step 25 is the same card
                // swap without the wave check.
                if (!fragment.animWaveSlow.isRunning && !fragment.animWaveFast.isRunning) {
                    fragment.waveFastImageView.visibility = View.VISIBLE
                    fragment.animWaveFast.start()
                }

                fragment.phoneInX2ImageView.visibility = View.VISIBLE
                fragment.phoneOutImageView.visibility = View.INVISIBLE

                fragment.animCardInX2.start()
            }
            25 -> {
                fragment.phoneInX2ImageView.visibility = View.VISIBLE
                fragment.phoneOutImageView.visibility = View.INVISIBLE
                fragment.animCardInX2.start()
            }
            26 -> {
                // Step 26 goes back from the double-in image to the card-out image and restarts
                // that animation.
                fragment.phoneOutImageView.visibility = View.VISIBLE

                fragment.phoneInX2ImageView.visibility = View.INVISIBLE

                fragment.animCardOut.start()
            }
            27 -> {
                fragment.phoneReadImageView.visibility = View.VISIBLE

                fragment.phoneInX2ImageView.visibility = View.INVISIBLE

                fragment.animCardRead.start()
            }
            28 -> {
                fragment.phoneErrorImageView.visibility = View.VISIBLE

                fragment.phoneInX2ImageView.visibility = View.INVISIBLE

                fragment.animCardError.start()
            }
            else -> {
                // Reached for any stateId outside 0 to 28, for example -1 or 29. It shows the
                // card-out image, hides the read image and starts card-out without checking what
                // is already running.
                fragment.phoneOutImageView.visibility = View.VISIBLE
                fragment.phoneReadImageView.visibility = View.INVISIBLE
                fragment.animCardOut.start()
            }
        }
    }

}
