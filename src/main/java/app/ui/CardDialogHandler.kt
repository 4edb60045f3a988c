/*
 * Handles a callback from a ProfileAdapterFragment that receives a string and an optional value,
 * with kind choosing one of two flows. Kind 0 reopens the fragment's virtual-card restore bottom
 * sheet after setting its card number and index. Any other kind shows a cancelable
 * delete-confirmation AdBannerDialog whose button listeners are built from the fragment, the card
 * number and the dialog.
 */
package app.ui

import app.analytics2.AppUtils as AppLog
import app.analytics2.Logger2 as Logger
import ru.cyvezo.transport.R

class CardDialogHandler(
    val owner: ProfileAdapterFragment,
    val kind: Int,
) : (String, Any?) -> Unit {
    override fun invoke(param: String, param2: Any?) = when (kind) {
        0 -> {
            // In kind 0 the string argument is the card number, and the second argument is the
            // card index, which may be null.
            val profile = param2 as Int?
            val fragment = owner
            val cardNumber = param
            val tag = "RestoreCard"
            Logger.log(AppLog.logger, tag, "showRestoreCardDialog")
            try {
                // The sheet instance is dismissed before its fields are set and it is shown again,
                // so the same fragment is reused for each new card.
                fragment.mVirtualCardRestoreBottomSheetDialogFragment.dismiss()
            } catch (e: Exception) {
                // A failed dismiss is ignored.
            }
            Logger.log(AppLog.logger, tag, "setCardNumber")
            fragment.mVirtualCardRestoreBottomSheetDialogFragment
                .selectedCard = cardNumber
            Logger.log(AppLog.logger, tag, "setCardProfile")
            fragment.mVirtualCardRestoreBottomSheetDialogFragment
                .cardIndex = profile
            val sheet = fragment.mVirtualCardRestoreBottomSheetDialogFragment
            val fm = fragment.parentFragmentManager
            sheet.show(fm, "VirtualCardFirstBannerBottomSheetDialogFragment")
        }
        else -> {
            // Other kinds take the card number from the second argument, which must be a non-null
            // String; the string parameter is not used.
            val cardNumber = param2 as String
            val fragment = owner
            val ctx = fragment.requireContext()
            val builder = AdBannerDialog(ctx)
            builder.setCancelable(true)
            builder.setTitle(fragment.getString(R.string.virtual_card_delete_title))
            builder.setPositiveButton(
                fragment.getString(R.string.delete_vcard_yes_btn),
                ActionClickListener2(fragment, 9, cardNumber, builder),
                null,
            )
            builder.setNegativeButton(
                fragment.getString(R.string.delete_vcard_no_btn),
                DialogButtonListener(builder, 11),
                null,
            )
            builder.show()
            Unit
        }
    }
}
