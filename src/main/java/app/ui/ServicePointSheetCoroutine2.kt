/*
 * Replaces any open service-point sheet with a new bottom sheet for the given map tag. The sheet
 * is built from the current map item's features and groups, the user's location and the root
 * view's height. It is kept on the fragment so the next run can dismiss it.
 */
package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.api.models.map.MapItem
import ru.cyvezo.transport.api.models.map.MapTag

internal class ServicePointSheetCoroutine2(
   val fragment: CityMapFragment2,
   val mapTag: MapTag
) : suspend (CoroutineScope) -> Unit {

   override suspend fun invoke(scope: CoroutineScope) {
      val fragment = this.fragment
      val tag = this.mapTag
      // a sheet that is still shown is replaced by the new one
      fragment.servicePointSheet?.dismiss()
      val item: MapItem? = fragment.mapViewModel.mapItem.value
      // If there is no map item yet, features and groups fall back to empty lists.
      val features = item?.features ?: emptyList()
      val groupsItem: MapItem? = fragment.mapViewModel.mapItem.value
      val groups = groupsItem?.groups ?: emptyList()
      val location = fragment.userLocation
      val height = fragment.root.height
      val sheet = ServicePointBottomSheetDialogFragment(tag, features, groups, location, height)
      fragment.servicePointSheet = sheet
      sheet.show(fragment.mFragmentManager, "ServicePointBottomSheetDialogFragment")
   }

   /** Form used by the Java jobs, which pass a null continuation. */
   constructor(fragment: CityMapFragment2, mapTag: MapTag, continuation: kotlin.coroutines.Continuation<*>?) : this(fragment, mapTag)
}
