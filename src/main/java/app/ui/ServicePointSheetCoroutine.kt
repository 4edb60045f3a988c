/*
 * Replaces the map's current sheet with a ServicePointBottomSheetDialogFragment for the given tag.
 * It dismisses whatever navigationState holds, then builds the new sheet from the current map
 * item's features and groups, the user location and the root view height. Features and groups are
 * empty when there is no map item. Finally it records the sheet and shows it.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.api.models.map.MapTag

class ServicePointSheetCoroutine(
    private val owner: CityMapFragment,
    private val mapTag: MapTag
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val fragment = owner
        val tag = mapTag
        fragment.navigationState?.dismiss()

        val features = (fragment.mapViewModel.mapItem.value as MapItem?)?.features ?: emptyList()
        val groups = (fragment.mapViewModel.mapItem.value as MapItem?)?.groups ?: emptyList()
        val location = fragment.userLocation
        val height = fragment.root.height
        val sheet = ServicePointBottomSheetDialogFragment(tag, features, groups, location, height)
        // Stored before showing, so a later run of this block can dismiss it.
        fragment.navigationState = sheet
        sheet.show(fragment.mFragmentManager, "ServicePointBottomSheetDialogFragment")
    }

    /** Form used by the Java jobs, which pass a null continuation. */
    constructor(owner: CityMapFragment, mapTag: MapTag, continuation: kotlin.coroutines.Continuation<*>?) : this(owner, mapTag)
}
