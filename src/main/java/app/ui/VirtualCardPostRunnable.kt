package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.ui.VirtualCardFragment.PanelState as BalanceButtonState
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity

// UI update for the virtual card screen, posted to the main thread; the action code picks the update.
class VirtualCardPostRunnable(val fragment: VirtualCardFragment, val action: Int) :
    Runnable {

    /**
     * The action code is fixed at construction, so each instance performs one update and can be
     * posted repeatedly. Every branch reads or writes the fragment's views and animations, so run
     * must execute on the main thread. Any code not matched below, including negative values and
     * anything above 28, falls to the final branch, which shows the fail image.
     */
    override fun run() {
        when(action) {
            0 -> {
                // Fragment.getString throws IllegalStateException when the fragment is not
                // attached. Here the exception is caught and logged, and the label keeps its
                // previous text. Code 21 sets the same text, but it swallows the exception without
                // logging.
                try {
                    fragment.cardStateDescription.text =
                        fragment.getString(R.string.vcard_state_error)
                } catch (ex: Exception) {
                    Logger2.log(AppUtils.logger, "CARD_ACTION", "ERROR")
                }
            }
            1 -> {
                // Codes 1 and 6 both stop the read animation and leave every image's visibility as
                // it was.
                fragment.animNFCRead.stop()
            }
            2 -> {
                // This branch hides only the success, read and transition images. The search and
                // off images keep whatever visibility they already had, unlike code 7, which hides
                // all of the others.
                fragment.nfcFailImageView.visibility = View.VISIBLE
                fragment.nfcSuccessImageView.visibility = View.INVISIBLE
                fragment.nfcReadImageView.visibility = View.INVISIBLE
                fragment.nfcTransitionImageView.visibility = View.INVISIBLE
                fragment.animNFCFail.start()
            }
            3 -> {
                // This branch hides every NFC image except the off image and starts no animation,
                // so it leaves a static screen.
                fragment.nfcSearchImageView.visibility = View.INVISIBLE
                fragment.nfcReadImageView.visibility = View.INVISIBLE
                fragment.nfcTransitionImageView.visibility = View.INVISIBLE
                fragment.nfcFailImageView.visibility = View.INVISIBLE
                fragment.nfcSuccessImageView.visibility = View.INVISIBLE
                fragment.nfcOffImageView.visibility = View.VISIBLE
            }
            4 -> {
                try {
                    val logger = AppUtils.logger
                    // The log entries come before and after the assignment. If "SET TEXT" appears
                    // without "SET TEXT OK", the getString call or the assignment threw and the
                    // empty catch hid the error.
                    Logger2.log(logger, "CARD_DISABLE", "SET TEXT")
                    fragment.cardStateDescription.text =
                        fragment.getString(R.string.nfc_off_title)
                    Logger2.log(logger, "CARD_DISABLE", "SET TEXT OK")
                } catch (ex: Exception) {

                }
            }
            5 -> {
                try {
                    fragment.cardStateDescription.text =
                        fragment.getString(R.string.vcard_state_disabled)
                } catch (ex: Exception) {

                }
            }
            6 -> {
                fragment.animNFCRead.stop()
            }
            7 -> {
                fragment.nfcSuccessImageView.visibility = View.VISIBLE
                fragment.nfcTransitionImageView.visibility = View.INVISIBLE
                fragment.nfcReadImageView.visibility = View.INVISIBLE
                fragment.nfcFailImageView.visibility = View.INVISIBLE
                fragment.nfcSearchImageView.visibility = View.INVISIBLE
                fragment.nfcOffImageView.visibility = View.INVISIBLE
                fragment.animNFCSuccess.start()
            }
            8 -> {
                try {
                    fragment.cardStateDescription.text =
                        fragment.getString(R.string.card_state_ready_to_payment)
                } catch (ex: Exception) {

                }
            }
            9 -> {
                // Codes 9 and 13 are identical. Each stops the success animation only if it is
                // still running and changes no visibility.
                if (fragment.animNFCSuccess.isRunning) {
                    fragment.animNFCSuccess.stop()
                }
            }
            10 -> {
                // Codes 10 and 14 need two posts to return to reading while the fail animation is
                // still playing. The first post only stops it and leaves the fail image shown. The
                // second post finds it stopped, swaps to the read image and starts the read
                // animation.
                if (fragment.animNFCFail.isRunning) {
                    fragment.animNFCFail.stop()
                } else {
                    fragment.nfcReadImageView.visibility = View.VISIBLE
                    fragment.nfcFailImageView.visibility = View.INVISIBLE
                    fragment.animNFCRead.start()
                }
            }
            11 -> {
                // Codes 11 and 15 work the same way as codes 10 and 14, but for the success
                // animation. If it is running, they stop it. Otherwise they swap the success image
                // for the read image and start reading.
                if (fragment.animNFCSuccess.isRunning) {
                    fragment.animNFCSuccess.stop()
                } else {
                    fragment.nfcReadImageView.visibility = View.VISIBLE
                    fragment.nfcSuccessImageView.visibility = View.INVISIBLE
                    fragment.animNFCRead.start()
                }
            }
            12 -> {
                try {
                    // Codes 8 and 12 set the same ready-to-pay text, and each swallows failures
                    // without logging.
                    fragment.cardStateDescription.text =
                        fragment.getString(R.string.card_state_ready_to_payment)
                } catch (ex: Exception) {

                }
            }
            13 -> {
                if (fragment.animNFCSuccess.isRunning) {
                    fragment.animNFCSuccess.stop()
                }
            }
            14 -> {
                if (fragment.animNFCFail.isRunning) {
                    fragment.animNFCFail.stop()
                } else {
                    fragment.nfcReadImageView.visibility = View.VISIBLE
                    fragment.nfcFailImageView.visibility = View.INVISIBLE
                    fragment.animNFCRead.start()
                }
            }
            15 -> {
                if (fragment.animNFCSuccess.isRunning) {
                    fragment.animNFCSuccess.stop()
                } else {
                    fragment.nfcReadImageView.visibility = View.VISIBLE
                    fragment.nfcSuccessImageView.visibility = View.INVISIBLE
                    fragment.animNFCRead.start()
                }
            }
            16 -> {
                try {
                    fragment.cardStateDescription.text =
                        fragment.getString(R.string.card_state_free_to_activate)
                } catch (ex: Exception) {

                }
            }
            17 -> fragment.virtualCardViewModel.refreshBalances()
            // requireActivity throws when the fragment is detached, and the cast throws
            // ClassCastException if the host is not FastPayActivity. In either case the exception
            // is swallowed and observeCardWork is not called.
            18 -> try {
                val act = fragment.requireActivity()
                val pa = act as FastPayActivity
                pa.observeCardWork()
            } catch (ex: Exception) {

            }
            19 -> fragment.cardScroller.requestTransform()
            20 -> {
                Logger2.log(AppUtils.logger, "ANIM", "UP INTERNAL")
                // The slide-up starts only from the HIDE state and only when the balance button is
                // not visible. In every other state, only the log line runs.
                if (fragment.warningState == BalanceButtonState.HIDE) {
                    if (fragment.buttonBalance.visibility != View.VISIBLE) {
                        fragment.resetWarningState()
                        // The state becomes SLIDEUP before the animation begins, so a second
                        // code-20 post arriving meanwhile fails the HIDE check and does nothing.
                        fragment.warningState = BalanceButtonState.SLIDEUP
                        fragment.slideUpAnimation = AnimationUtils.loadAnimation(
                            fragment.requireContext(),
                            R.anim.slide_up
                        )
                        // A fresh animation is loaded on every run, and its duration is overridden
                        // to 150 ms. That same value later sets the delay for code 22.
                        fragment.slideUpAnimation?.duration = 150
                        // If warningContainer is null, nothing is animated or shown. The state
                        // still moves to SLIDEUP, and code 22 is still scheduled.
                        if (fragment.warningContainer != null) {
                            fragment.warningContainer!!.startAnimation(fragment.slideUpAnimation)
                        }
                        if (fragment.warningContainer != null) {
                            fragment.warningContainer!!.visibility = View.VISIBLE
                        }
                        // Mark the slide-up as finished once the animation has run
                        val handler =
                            Handler(Looper.getMainLooper())
                        val kr = VirtualCardPostRunnable(fragment,22)
                        // With the duration set above, code 22 runs 150 ms after this post.
                        handler.postDelayed(kr, fragment.slideUpAnimation!!.duration)
                    }
                }
            }
            21 -> {
                try {
                    fragment.cardStateDescription.text =
                        fragment.getString(R.string.vcard_state_error)
                } catch (ex: Exception) {

                }
            }
            // The state is promoted only from SLIDEUP. If another update changed it during the 150
            // ms delay, the delayed post leaves it untouched.
            22 -> if (fragment.warningState == BalanceButtonState.SLIDEUP) {
                fragment.warningState = BalanceButtonState.SHOW
            }
            // This starts the search animation without changing any image's visibility. Whether
            // the search image shows depends on its current state.
            23 -> fragment.animNFCSearch.start()
            24 -> {
                // This hands off from search to transition by revealing the transition image
                // before starting its animation.
                fragment.nfcTransitionImageView.visibility = View.VISIBLE
                fragment.nfcSearchImageView.visibility = View.INVISIBLE
                fragment.animNFCTransition.start()
            }
            25 -> {
                fragment.nfcFailImageView.visibility = View.VISIBLE
                fragment.nfcSearchImageView.visibility = View.INVISIBLE
                fragment.animNFCFail.start()
            }
            26 -> {
                // This hides the search image without stopping animNFCSearch.
                fragment.nfcSearchImageView.visibility = View.INVISIBLE
            }
            27 -> {
                // This returns from transition to search, which is the reverse of code 24.
                fragment.nfcSearchImageView.visibility = View.VISIBLE
                fragment.nfcTransitionImageView.visibility = View.INVISIBLE
                fragment.animNFCSearch.start()
            }
            28 -> {
                // This moves from transition to read, showing the read image and starting its
                // animation.
                fragment.nfcReadImageView.visibility = View.VISIBLE
                fragment.nfcTransitionImageView.visibility = View.INVISIBLE
                fragment.animNFCRead.start()
            }
            else -> {
                // This fallback moves from transition to fail. It leaves the search, read, success
                // and off images as they were.
                fragment.nfcFailImageView.visibility = View.VISIBLE
                fragment.nfcTransitionImageView.visibility = View.INVISIBLE
                fragment.animNFCFail.start()
            }
        }
    }

}
