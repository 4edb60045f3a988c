/*
 * Starts the read animation for kind 0; any other kind shows the fail image, hides the read image
 * and starts the fail animation.
 */
package app.ui

import android.widget.ImageView

class NfcAnimationTask2(
    val owner: VirtualCardFragment2,
    val kind: Int,
) : Runnable {
    override fun run() = when (kind) {
        0 -> owner.animNFCRead.start()
        else -> {
            val fragment = owner
            fragment.nfcFailImageView.visibility = ImageView.VISIBLE
            fragment.nfcReadImageView.visibility = ImageView.INVISIBLE
            fragment.animNFCFail.start()
        }
    }
}
