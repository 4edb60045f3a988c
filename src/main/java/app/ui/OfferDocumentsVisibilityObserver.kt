/*
 * Observes a nullable string and toggles one of two link groups on a
 * DrawerBottomSheetDialogFragment: type 0 drives the offer row, and any other type drives the
 * documents row. A group is shown only when its value is non-empty and App.mapEnabled is true, and
 * a null value is stored as an empty string. After each change the shared bottom divider is
 * recomputed from both rows.
 */
package app.ui

import android.view.View
import androidx.lifecycle.Observer
import ru.cyvezo.transport.App

class OfferDocumentsVisibilityObserver(
    private val fragment: DrawerBottomSheetDialogFragment,
    private val type: Int
) : Observer<String?> {
    override fun onChanged(value: String?) {
        when (type) {
            0 -> {
                fragment.pendingLink = value ?: ""
                if (fragment.pendingLink.isNotEmpty() && App.mapEnabled) {
                    fragment.offer.visibility = View.VISIBLE
                    fragment.offerIcon.visibility = View.VISIBLE
                    fragment.offerLink.visibility = View.VISIBLE
                } else {
                    fragment.offer.visibility = View.GONE
                    fragment.offerIcon.visibility = View.GONE
                    fragment.offerLink.visibility = View.GONE
                }
                // Both rows are read, so the divider is correct whichever observer fires last; for
                // example, offer gone but documents visible keeps it shown.
                fragment.supportBottomDivider.visibility = if (fragment.offer.visibility == View.VISIBLE || fragment.documents.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
            else -> {
                fragment.pendingText = value ?: ""
                if (fragment.pendingText.isNotEmpty() && App.mapEnabled) {
                    fragment.documents.visibility = View.VISIBLE
                    fragment.documentsIcon.visibility = View.VISIBLE
                    fragment.documentsLink.visibility = View.VISIBLE
                } else {
                    fragment.documents.visibility = View.GONE
                    fragment.documentsIcon.visibility = View.GONE
                    fragment.documentsLink.visibility = View.GONE
                }
                fragment.supportBottomDivider.visibility = if (fragment.offer.visibility == View.VISIBLE || fragment.documents.visibility == View.VISIBLE) View.VISIBLE else View.GONE
            }
        }
    }
}
