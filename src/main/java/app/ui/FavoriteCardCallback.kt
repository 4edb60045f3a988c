/*
 * Turns a favorite-card event into an action on FavoriteCardsFragment, with the constructor's kind
 * choosing the branch: 0 saves a list of strings through FavoriteCardsSaver, 1 opens a delete or
 * cancel dialog for one card, and any other kind opens the favorite bottom sheet.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import app.analytics2.SecureSettings
import kotlinx.coroutines.launch
import ru.cyvezo.transport.api.models.favorite.FavoriteCardItem
import ru.cyvezo.transport.R

class FavoriteCardCallback(
    val owner: FavoriteCardsFragment,
    val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                value as List<String>
                val vm = owner.viewModel
                // Saving runs in the view model's scope, so it outlives this call and is cancelled
                // when that view model is cleared.
                vm.viewModelScope.launch {
                    with(FavoriteCardsSaver(vm, value)) { save() }
                }
            }
            1 -> {
                val favorite = value as FavoriteCardItem
                val ctx = owner.requireContext()
                val dialog = AdBannerDialog(ctx)
                dialog.setCancelable(true)
                // The title shows the card number after SecureSettings.abbreviateText, not the
                // full number.
                dialog.setTitle(String.format(owner.getString(R.string.card_dialog_title), SecureSettings.abbreviateText(favorite.number, false)))
                dialog.setNegativeButton(
                    owner.getString(R.string.card_dialog_delete),
                    ActionClickListener2(owner, 3, favorite, dialog),
                    null
                )
                dialog.setPositiveButton(
                    owner.getString(R.string.card_dialog_cancel),
                    MenuClickListener(dialog, 3),
                    null
                )
                dialog.show()
            }
            else -> {
                val favorite = value as FavoriteCardItem
                val adapter = owner.mFavoriteCardBottomSheetDialogViewer
                // A null card message becomes an empty list, so the sheet always receives a list.
                val list = owner.viewModel.cardMessage.value as List<*>?
                val safeList = list ?: emptyList<Any?>()
                adapter.showFavoriteSheet(safeList as List<Any?>, favorite.number, favorite.name, favorite.color, true)
            }
        }
    }
}
