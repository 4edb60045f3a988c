/*
 * Applies one UI change to a VirtualCardFragment2, chosen by an integer action code given at
 * construction. The change can be showing or hiding the NFC status image views, starting or
 * stopping their animations, setting the card-state description text, refreshing balances,
 * requesting a card scroller transform, or sliding up the warning panel. Action 12 posts a new
 * task with action 16 to the main looper after the slide-up duration. Across those two runs the
 * warning state moves from HIDE to SLIDEUP to SHOW.
 */
package app.ui

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AnimationUtils
import app.analytics2.AppUtils
import app.analytics2.Logger2
import ru.cyvezo.transport.R

/**
 * Each run performs only the branch for its action code. Any code without a branch, such as a
 * negative one or one above 28, falls to the else branch, which shows the search image and starts
 * the search animation.
 */
class NfcAnimationTask(val fragment: VirtualCardFragment2, val action: Int): Runnable
{
    override fun run() 
    {
        // Several codes share an effect: 0 and 13 set the same text, 1 and 5 match, 2 and 6 match,
        // 3 and 20 match, 4 and 21 match, and 9 and 18 match.
        when(action)
        {
            0 -> {
                // getString needs the fragment to be attached to a context. The empty catch drops
                // any exception, so a run after detachment leaves the text unchanged instead of
                // crashing.
                try {
                    fragment.cardStateDescription.setText(fragment.getString(R.string.nfc_touch_scanner))
                }catch (e: Exception){}
            }
            1 -> {
                // Works as a toggle. While the fail animation is playing, a run only stops it. A
                // later run with the same code then hides the fail image, shows the read image and
                // starts the read animation.
                if (fragment.animNFCFail.isRunning) fragment.animNFCFail.stop()
                else
                {
                    fragment.nfcReadImageView.setVisibility(View.VISIBLE)
                    fragment.nfcFailImageView.setVisibility(View.INVISIBLE)
                    fragment.animNFCRead.start()
                }
            }
            2 -> {
                // Same toggle as the fail case, but it checks the success animation and hides the
                // success image.
                if (fragment.animNFCSuccess.isRunning) fragment.animNFCSuccess.stop()
                else
                {
                    fragment.nfcReadImageView.setVisibility(View.VISIBLE)
                    fragment.nfcSuccessImageView.setVisibility(View.INVISIBLE)
                    fragment.animNFCRead.start()
                }
            }
            3 -> {
                try {
                    fragment.cardStateDescription.setText(fragment.getString(R.string.nfc_keep_alive))
                }catch (e: Exception){}
            }
            4 -> {//stop success animation
                // The stop is guarded by isRunning, so a run when the animation is idle does
                // nothing.
                if (fragment.animNFCSuccess.isRunning)
                    fragment.animNFCSuccess.stop()
            }
            5 -> {
                if (fragment.animNFCFail.isRunning) fragment.animNFCFail.stop()
                else
                {
                    fragment.nfcReadImageView.setVisibility(View.VISIBLE)
                    fragment.nfcFailImageView.setVisibility(View.INVISIBLE)
                    fragment.animNFCRead.start()
                }
            }
            6 -> {
                if (fragment.animNFCSuccess.isRunning) fragment.animNFCSuccess.stop()
                else
                {
                    fragment.nfcReadImageView.setVisibility(View.VISIBLE)
                    fragment.nfcSuccessImageView.setVisibility(View.INVISIBLE)
                    fragment.animNFCRead.start()
                }
            }
            7 -> {
                try {
                    fragment.cardStateDescription.setText(fragment.getString(R.string.nfc_removed_scanner))
                }catch (e: Exception){}
               
            }
            8 -> {
                fragment.virtualCardViewModel.refreshBalances()
            }
            9 -> {//stop read animation
                fragment.animNFCRead.stop()
            }
            10 -> {
                // Leaves only the fail image visible among the four views set here; the search and
                // off images are not touched.
                fragment.nfcFailImageView.setVisibility(View.VISIBLE)
                fragment.nfcSuccessImageView.setVisibility(View.INVISIBLE)
                fragment.nfcReadImageView.setVisibility(View.INVISIBLE)
                fragment.nfcTransitionImageView.setVisibility(View.INVISIBLE)
                fragment.animNFCFail.start()
            }
            11 -> {
                fragment.nfcTransitionImageView.setVisibility(View.INVISIBLE);
                fragment.nfcReadImageView.setVisibility(View.INVISIBLE);
                fragment.nfcFailImageView.setVisibility(View.INVISIBLE);
                // Hides every status image, including search and success, so that only the off
                // image shows afterwards.
                fragment.nfcSearchImageView.setVisibility(View.INVISIBLE);
                fragment.nfcSuccessImageView.setVisibility(View.INVISIBLE);

                fragment.nfcOffImageView.setVisibility(View.VISIBLE);
            }
            12 -> {
                Logger2.log(AppUtils.logger, "ANIM", "UP INTERNAL")
                // The slide-up starts only from the HIDE state. A panel that is already sliding or
                // shown is left as it is, so repeated posts of action 12 do not restart the
                // animation.
                if(fragment.warningState != VirtualCardFragment.PanelState.HIDE)
                    return
                // The panel is also skipped while the balance button is visible.
                if(fragment.buttonBalance.visibility == View.VISIBLE)
                    return
                // resetWarningState runs before the state is set to SLIDEUP, so any reset it does
                // cannot overwrite the new state.
                fragment.resetWarningState()
                fragment.warningState = VirtualCardFragment.PanelState.SLIDEUP
                // A fresh animation is loaded on each slide-up and stored on the fragment. Its
                // duration is then forced to 150 ms regardless of the resource value.
                fragment.slideUpAnimation = AnimationUtils.loadAnimation(fragment.requireContext(), R.anim.slideup)
                fragment.slideUpAnimation?.duration = 150
                fragment.warningContainer?.startAnimation(fragment.slideUpAnimation)
                fragment.warningContainer?.visibility = View.VISIBLE

                // The follow-up uses that 150 ms duration as its delay, so action 16 runs once the
                // slide has finished. The `!!` reads the value assigned just above in this same
                // run.
                val handler = Handler(Looper.getMainLooper())
                val animationTask = NfcAnimationTask(fragment,16)
                handler.postDelayed(animationTask, fragment.slideUpAnimation!!.duration)
            }
            13 -> {
                try {
                    fragment.cardStateDescription.setText(fragment.getString(R.string.nfc_touch_scanner))
                    
                }catch (e: Exception){}
            }
            14 -> {
                try
                {
                    Logger2.log(AppUtils.logger, "CARD_DISABLE", "SET TEXT")
                    fragment.cardStateDescription.setText(fragment.getString(R.string.text_card_disabled))
                    Logger2.log(AppUtils.logger, "CARD_DISABLE", "SET TEXT OK")

                }catch (e: Exception){}
            }
            15 -> {
                fragment.cardScroller.requestTransform();
            }
            16 -> {
                // Promotes only SLIDEUP to SHOW. If the state changed during the 150 ms delay, it
                // is left unchanged.
                if(fragment.warningState == VirtualCardFragment.PanelState.SLIDEUP)
                    fragment.warningState = VirtualCardFragment.PanelState.SHOW;
            }
            17 -> {
                try {
                    fragment.cardStateDescription.setText(fragment.getString(R.string.nfc_removed_keep))
                }catch (e: Exception){}
               
            }
            18 -> {//stop read animation
                fragment.animNFCRead.stop()
            }
            19 -> {//success
                // Shows only the success image, hiding the other five status views, then plays the
                // success animation.
                fragment.nfcSuccessImageView.setVisibility(View.VISIBLE);
                fragment.nfcTransitionImageView.setVisibility(View.INVISIBLE);
                fragment.nfcReadImageView.setVisibility(View.INVISIBLE);
                fragment.nfcFailImageView.setVisibility(View.INVISIBLE);
                fragment.nfcSearchImageView.setVisibility(View.INVISIBLE);
                fragment.nfcOffImageView.setVisibility(View.INVISIBLE);

                fragment.animNFCSuccess.start();
            }
            20 -> {
                try{
                    fragment.cardStateDescription.setText(fragment.getString(R.string.nfc_keep_alive))
                }catch (e: Exception){}
            }
            21 -> {//stop success animation
                if (fragment.animNFCSuccess.isRunning)
                    fragment.animNFCSuccess.stop()
            }
            22 -> {//search
                // Starts the search animation without changing any visibility. Use 26 when the
                // search image must also be shown.
                fragment.animNFCSearch.start()
            }
            23 -> {//transition
                // Hands over from search to transition: the transition image becomes visible while
                // search is hidden.
                fragment.nfcTransitionImageView.setVisibility(View.VISIBLE)
                fragment.nfcSearchImageView.setVisibility(View.INVISIBLE)
                fragment.animNFCTransition.start()
            }
            24 -> {//fail
                fragment.nfcFailImageView.setVisibility(View.VISIBLE)
                fragment.nfcSearchImageView.setVisibility(View.INVISIBLE)
                fragment.animNFCFail.start()
            }
            25 -> {//HIDE SEARCH ANIM
                fragment.nfcSearchImageView.setVisibility(View.INVISIBLE);
            }
            26 -> {//search
                fragment.nfcSearchImageView.setVisibility(View.VISIBLE)
                fragment.nfcTransitionImageView.setVisibility(View.INVISIBLE);
                fragment.animNFCSearch.start()
            }
            27 -> {//read
                // Codes 26 to 28 each swap the transition image for one target image before
                // starting that image's animation.
                fragment.nfcReadImageView.setVisibility(View.VISIBLE)
                fragment.nfcTransitionImageView.setVisibility(View.INVISIBLE);
                fragment.animNFCRead.start()
            }
            28 -> {//fail
                fragment.nfcFailImageView.setVisibility(View.VISIBLE)
                fragment.nfcTransitionImageView.setVisibility(View.INVISIBLE);
                fragment.animNFCFail.start()
            }
            else -> {//search
                // Fallback for unknown codes. It hides the read image but not the fail, success or
                // transition images.
                fragment.nfcSearchImageView.setVisibility(View.VISIBLE)
                fragment.nfcReadImageView.setVisibility(View.INVISIBLE)
                fragment.animNFCSearch.start()
            }
        }
    }
}
