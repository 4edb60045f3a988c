package app.ui

import android.view.View
import android.view.animation.AnimationUtils
import ru.cyvezo.transport.R

/**
 * One step of the NFC state picture of the virtual card screen, posted to a view so that it runs
 * after the visibility changes made by setNfcState. [kind] picks the step:
 * 0 show search; 1, 6 stop and hide the read image; 2 start the fail animation; 3 clear the
 * other images, 4 show the NFC-off image; 5 show success, 7 start its animation;
 * 8 and 12 show and start the read image; 9 and 13 hide success; 10 and 14 stop and hide fail;
 * 11 and 15 stop and hide success; 16 show fail; 17 and 19 scroll to the preferred card;
 * 18 re-check the warning panel; 20 slide the warning panel up; 21 stop the other animations;
 * 23-26 follow the end of the search animation, 27-29 the end of the transition animation.
 */
class NfcViewAction(private val fragment: VirtualCardFragment, private val kind: Int) : Runnable {
    override fun run() {
        try {
            step()
        } catch (e: Exception) {
            // The view may be gone by the time a posted step runs.
        }
    }

    private fun step() = with(fragment) {
        when (kind) {
            0 -> nfcSearchImageView.visibility = View.VISIBLE
            1, 6 -> {
                if (animNFCRead.isRunning) animNFCRead.stop()
                nfcReadImageView.visibility = View.INVISIBLE
            }
            2 -> animNFCFail.start()
            3 -> {
                for (view in listOf(nfcSearchImageView, nfcTransitionImageView, nfcReadImageView, nfcSuccessImageView, nfcFailImageView)) {
                    view.visibility = View.INVISIBLE
                }
                for (anim in listOf(animNFCSearch, animNFCTransition, animNFCRead, animNFCSuccess, animNFCFail)) {
                    if (anim.isRunning) anim.stop()
                }
            }
            4 -> nfcOffImageView.visibility = View.VISIBLE
            5 -> nfcSuccessImageView.visibility = View.VISIBLE
            7 -> animNFCSuccess.start()
            8, 12 -> {
                nfcReadImageView.visibility = View.VISIBLE
                if (!animNFCRead.isRunning) animNFCRead.start()
            }
            9, 13 -> nfcSuccessImageView.visibility = View.INVISIBLE
            10, 14 -> {
                if (animNFCFail.isRunning) animNFCFail.stop()
                nfcFailImageView.visibility = View.INVISIBLE
            }
            11, 15 -> {
                if (animNFCSuccess.isRunning) animNFCSuccess.stop()
                nfcSuccessImageView.visibility = View.INVISIBLE
            }
            16 -> nfcFailImageView.visibility = View.VISIBLE
            17, 19 -> {
                val index = VirtualCardFragment.getPreferredCardIndex()
                if (index in 0 until (cardScroller.adapter?.itemCount ?: 0)) cardScroller.setCurrentItem(index, false)
            }
            18 -> updateWarningVisibility()
            20 -> {
                if (warningState == VirtualCardFragment.PanelState.HIDE || warningState == VirtualCardFragment.PanelState.SLIDEDOWN) {
                    resetWarningState()
                    warningState = VirtualCardFragment.PanelState.SLIDEUP
                    warningContainer?.visibility = View.VISIBLE
                    slideUpAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_up).also {
                        it.duration = 150
                        warningContainer?.startAnimation(it)
                    }
                    warningState = VirtualCardFragment.PanelState.SHOW
                }
            }
            21 -> {
                for (anim in listOf(animNFCTransition, animNFCRead, animNFCSuccess, animNFCFail)) {
                    if (anim.isRunning) anim.stop()
                }
            }
            // End of the search animation: keep searching, or hand over to the next picture.
            23 -> animNFCSearch.start()
            24 -> {
                nfcSearchImageView.visibility = View.INVISIBLE
                nfcTransitionImageView.visibility = View.VISIBLE
                animNFCTransition.start()
            }
            25 -> {
                nfcSearchImageView.visibility = View.INVISIBLE
                nfcFailImageView.visibility = View.VISIBLE
                animNFCFail.start()
            }
            26 -> nfcSearchImageView.visibility = View.INVISIBLE
            // End of the transition animation.
            27 -> {
                nfcTransitionImageView.visibility = View.INVISIBLE
                nfcSearchImageView.visibility = View.VISIBLE
                animNFCSearch.start()
            }
            28 -> {
                nfcTransitionImageView.visibility = View.INVISIBLE
                nfcReadImageView.visibility = View.VISIBLE
                animNFCRead.start()
            }
            29 -> {
                nfcTransitionImageView.visibility = View.INVISIBLE
                nfcFailImageView.visibility = View.VISIBLE
                animNFCFail.start()
            }
            else -> {}
        }
    }
}
