/*
 * Carries out one UI step on the NFC card screen, picked by a stage number fixed when the object
 * is built. Each run reads and writes the fragment's fields directly: title and description text,
 * image view visibility, and start or stop of its animations. Many stages first check which
 * animations are already running, so the same stage can act differently depending on what earlier
 * runs left behind. Because it changes views, each run has to happen on the thread that owns those
 * views.
 */
package app.ui

import ru.cyvezo.transport.R
import android.view.View
import androidx.core.text.HtmlCompat as HtmlUtils

/**
 * The fragment is held for the life of the runnable, so every run acts on that same screen
 * instance.
 */
internal class CardStateRunnable(private val screen: NfcCardFragment2, id: Int) : Runnable {
    /**
     * Set once from the constructor id and never changed, so a given runnable always performs the
     * same branch.
     */
    private val stage: Int

    init {
        stage = id
    }

    override fun run() {
        // Several stages share one effect: 4, 11 and 13 all show the timer and warning, and 0, 8
        // and 25 set the same disabled title with the HTML subtitle. Any unlisted value, such as
        // 29 or -1, falls to the else branch and plays the card-out animation.
        when (stage) {
            // Any exception from getString or the text assignment is caught and dropped, so the
            // labels keep their previous text.
            0 -> try {
                screen.title.text = screen.getString(R.string.card_title_operation_disabled)
                // The resource string is parsed as HTML, with 63 passed as the HtmlCompat flags
                // argument, so markup in it renders instead of showing as raw tags.
                screen.description.text = HtmlUtils.fromHtml(screen.getString(R.string.card_subtitle_ready_to_operation), 63)
            } catch (e: Exception) {
            }
            1 -> {
                // When the error animation is running, this run only stops it and does not start
                // the read animation.
                if (screen.animCardError.isRunning) {
                    screen.animCardError.stop()
                } else {
                    // The fast wave starts only when neither wave is running, so an already
                    // running slow wave is left in place.
                    if (!screen.animWaveSlow.isRunning && !screen.animWaveFast.isRunning) {
                        screen.waveFastImageView.visibility = View.VISIBLE
                        screen.animWaveFast.start()
                    }
                    screen.phoneReadImageView.visibility = View.VISIBLE
                    screen.phoneErrorImageView.visibility = View.INVISIBLE
                    screen.animCardRead.start()
                }
            }
            2 -> {
                if (!screen.animWaveSlow.isRunning && !screen.animWaveFast.isRunning) {
                    screen.waveFastImageView.visibility = View.VISIBLE
                    screen.animWaveFast.start()
                }
                // The wave may start here, but the double-in card animation plays only after the
                // screen reports it is initialized.
                if (screen.initialized) {
                    screen.phoneInX2ImageView.visibility = View.VISIBLE
                    screen.phoneOutImageView.visibility = View.INVISIBLE
                    screen.animCardInX2.start()
                }
            }
            3 -> try {
                // Only a lastPhase of exactly -22 selects the external cryptography title; every
                // other value shows the enter-PIN title.
                screen.title.text = if (screen.lastPhase == -22) screen.getString(R.string.card_title_external_cryptography_ready) else screen.getString(R.string.card_title_enter_pin)
                screen.description.text = screen.getString(R.string.card_subtitle_your_card_is_ready)
            } catch (e: Exception) {
            }
            4 -> {
                screen.timerView.visibility = View.VISIBLE
                screen.warningText.visibility = View.VISIBLE
            }
            // Stages 5, 6 and 7 each change one piece of screen state with no checks, for example
            // 7 only clears cardSeen.
            5 -> screen.animCardDisable.stop()
            6 -> screen.animCardRead.stop()
            7 -> screen.cardSeen = false
            8 -> {
                screen.title.text = screen.getString(R.string.card_title_operation_disabled)
                screen.description.text = HtmlUtils.fromHtml(screen.getString(R.string.card_subtitle_ready_to_operation), 63)
            }
            9 -> {
                screen.phoneErrorImageView.visibility = View.VISIBLE
                screen.animCardError.start()
            }
            10 -> try {
                screen.title.text = screen.getString(R.string.card_title_card_is_not_ready)
                screen.description.text = screen.getString(R.string.card_subtitle_touch_to_read)
            } catch (e: Exception) {
            }
            11 -> {
                screen.timerView.visibility = View.VISIBLE
                screen.warningText.visibility = View.VISIBLE
            }
            // Every phone and wave image is hidden first, so the disable image is the only one
            // visible when its animation starts.
            12 -> {
                screen.waveSlowImageView.visibility = View.INVISIBLE
                screen.waveFastImageView.visibility = View.INVISIBLE
                screen.phoneInImageView.visibility = View.INVISIBLE
                screen.phoneInX2ImageView.visibility = View.INVISIBLE
                screen.phoneOutImageView.visibility = View.INVISIBLE
                screen.phoneReadImageView.visibility = View.INVISIBLE
                screen.phoneErrorImageView.visibility = View.INVISIBLE
                screen.phoneDisableImageView.visibility = View.VISIBLE
                screen.animCardDisable.start()
            }
            13 -> {
                screen.timerView.visibility = View.VISIBLE
                screen.warningText.visibility = View.VISIBLE
            }
            14 -> {
                // Hide error and read images
                screen.phoneErrorImageView.visibility = View.INVISIBLE
                screen.phoneReadImageView.visibility = View.INVISIBLE
            }
            15 -> try {
                // Set texts
                screen.title.text = screen.getString(R.string.card_title_operation_disabled_by_card)
                screen.description.text = screen.getString(R.string.card_subtitle_operation_disabled_by_card)

                // Explicitly stop animation
                if (screen.animCardDisable.isRunning) {
                    screen.animCardDisable.stop()
                }
            } catch (e: Exception) {
            }
            16 -> {
                screen.timerView.visibility = View.INVISIBLE
                screen.warningText.visibility = View.INVISIBLE
            }
            17 -> {
                screen.waveSlowImageView.visibility = View.VISIBLE
                screen.waveFastImageView.visibility = View.INVISIBLE
                screen.animWaveSlow.start()
            }
            18 -> screen.animWaveFast.start()
            19 -> screen.animCardDisable.start()
            // Stages 18, 19 and 20 start an animation or hide an image without touching the
            // matching visibility or animation.
            20 -> screen.phoneDisableImageView.visibility = View.INVISIBLE
            21 -> try {
                screen.title.text = screen.getString(R.string.card_title_card_is_not_ready)
                screen.description.text = screen.getString(R.string.card_subtitle_touch_to_read)
            } catch (e: Exception) {
            }
            22 -> {
                // Returns at once unless the screen's current state is 0, which leaves all views
                // untouched.
                if (screen.currentState != 0) return
                // The card-out animation starts only when none of the read, in, double-in or out
                // animations is playing, so it never overlaps one of them.
                if (!screen.animCardRead.isRunning && !screen.animCardInX2.isRunning && !screen.animCardIn.isRunning && !screen.animCardOut.isRunning) {
                    screen.phoneOutImageView.visibility = View.VISIBLE
                    screen.phoneInImageView.visibility = View.INVISIBLE
                    screen.animCardOut.start()
                }
            }
            23 -> {
                screen.phoneReadImageView.visibility = View.VISIBLE
                screen.phoneInImageView.visibility = View.INVISIBLE
                screen.animCardRead.start()
            }
            24 -> {
                screen.phoneErrorImageView.visibility = View.VISIBLE
                screen.phoneInImageView.visibility = View.INVISIBLE
                screen.animCardError.start()
            }
            25 -> try {
                screen.title.text = screen.getString(R.string.card_title_operation_disabled)
                screen.description.text = HtmlUtils.fromHtml(screen.getString(R.string.card_subtitle_ready_to_operation), 63)
            } catch (e: Exception) {
            }
            26 -> {
                // Like stage 22, nothing happens unless current state is 0; after that, the wave
                // and card-in checks are independent, so either can start without the other.
                if (screen.currentState != 0) return
                if (!screen.animWaveSlow.isRunning && !screen.animWaveFast.isRunning) {
                    screen.waveSlowImageView.visibility = View.VISIBLE
                    screen.animWaveSlow.start()
                }
                // Card-in is held back while a read or error animation plays, so those results are
                // not covered by the incoming card.
                if (!screen.animCardRead.isRunning && !screen.animCardError.isRunning) {
                    screen.phoneInImageView.visibility = View.VISIBLE
                    screen.phoneOutImageView.visibility = View.INVISIBLE
                    screen.animCardIn.start()
                }
            }
            27 -> {
                if (!screen.animWaveSlow.isRunning && !screen.animWaveFast.isRunning) {
                    screen.waveFastImageView.visibility = View.VISIBLE
                    screen.animWaveFast.start()
                }
                // Unlike stage 2, the double-in animation here starts with no initialized check.
                screen.phoneInX2ImageView.visibility = View.VISIBLE
                screen.phoneOutImageView.visibility = View.INVISIBLE
                screen.animCardInX2.start()
            }
            28 -> {
                screen.phoneInX2ImageView.visibility = View.VISIBLE
                screen.phoneOutImageView.visibility = View.INVISIBLE
                screen.animCardInX2.start()
            }
            else -> {
                screen.phoneOutImageView.visibility = View.VISIBLE
                screen.phoneInX2ImageView.visibility = View.INVISIBLE
                screen.animCardOut.start()
            }
        }
    }
}
