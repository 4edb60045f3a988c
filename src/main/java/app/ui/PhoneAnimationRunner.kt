/*
 * Runs one UI step of the NFC card fragment's reading screen as a Runnable, chosen by caseId. The
 * cases swap which phone image is visible before starting the matching animation, set the title
 * and description texts, or leave the error state.
 */
package app.ui

import android.view.View
import ru.cyvezo.transport.R

class PhoneAnimationRunner(
    private val owner: NfcCardFragment,
    private val caseId: Int
) : Runnable {
    override fun run() {
        when (caseId) {
            0 -> {
                owner.animCardRead.start()
            }

            1 -> {
                owner.phoneErrorImageView.visibility = View.VISIBLE
                owner.phoneReadImageView.visibility = View.INVISIBLE
                owner.animCardError.start()
            }

            2 -> {
                // Exceptions are swallowed here, so a call made after the fragment is detached,
                // when getString can throw, changes nothing.
                try {
                    owner.title.setText(owner.getString(R.string.nfc_reading_title))
                    owner.description.setText(owner.getString(R.string.nfc_reading_subtitle))
                } catch (ignored: Exception) {
                }
            }

            3 -> {
                owner.phoneOutImageView.visibility = View.VISIBLE
                owner.phoneErrorImageView.visibility = View.INVISIBLE
                owner.animCardOut.start()
            }

            4 -> {
                owner.phoneReadImageView.visibility = View.VISIBLE
                owner.phoneErrorImageView.visibility = View.INVISIBLE
                owner.animCardRead.start()
            }

            5 -> {
                // This is an identity check: the fragment switches to state 0 only when the
                // current state object is stateError itself.
                if (owner.curState === owner.stateError) {
                    owner.showState(0)
                }
            }

            else -> {
                try {
                    // A pendingState of -22 selects the NFC-on title, and any other value selects
                    // the NFC-off title.
                    owner.title.setText(if (owner.pendingState == -22) owner.getString(R.string.nfc_on_title) else owner.getString(R.string.nfc_off_title))
                    owner.description.setText(owner.getString(R.string.nfc_subtitle))
                } catch (ignored: Exception) {
                }
            }
        }
    }

}
