/*
 * Opens the detail screen for one operation code. It clears the same overlays as the map screen,
 * then places an OperationDetailFragment, carrying the returnHome flag, in the content container
 * and shows the up arrow. The title pairs the app name with the operation code passed to
 * String.format using show_rides_order_number as the template.
 */
package app.main

import androidx.fragment.app.a_2 as BackStackRecord
import app.analytics2.FeatureFlags
import app.api.ApiException
import app.common.isActive
import app.ui.OperationDetailFragment
import kotlin.coroutines.coroutineContext
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity

suspend fun NewMainActivity.openOperation(operationCode: Int, returnHome: Boolean) {
    dismissSnackbar()
    this.updateToolbarState(this.stateMain, null)
    this.getBlueBG().visibility = 8
    refreshCards()

    this.drawerBottomSheet?.takeIf { it.isVisible }?.dismiss()

    try {
        dismissKeyboard()
    } catch (e: Exception) {
    }

    dismissBottomSheets()

    try {
        this.transportFragment = OperationDetailFragment(
            operationCode,
            null,
            null,
            returnHome
        )

        val fragmentManager = supportFragmentManager
        BackStackRecord(fragmentManager).apply {
            d(
                R.id.content_fragment_container,
                this@openOperation.transportFragment!!,
                "operation_fragment"
            )
            h()
        }

        setHomeUpEnabled(true)

        val titleStringRes = R.string.app_name

        val titleFormatString = R.string.show_rides_order_number

        NewMainActivity.updateTitle(
            8,
            getString(titleStringRes),
            String.format(getString(titleFormatString), operationCode),
            this,
            false
        )
    } catch (e: Exception) {
        // An ApiException with code 7 routes to the card list when both card mode and purchase are
        // allowed by the feature flags, and to the default tab otherwise. Any other failure is
        // shown only while the coroutine is still active, so a cancelled open stays silent.
        if (e is ApiException && e.code == 7) {
            if (FeatureFlags.hasAnyCardMode() && FeatureFlags.canUsePurchase()) {
                openCardList()
            } else {
                selectDefaultTab()
            }
        } else if (isActive(coroutineContext)) {
            showError(e)
        }
    }
}
