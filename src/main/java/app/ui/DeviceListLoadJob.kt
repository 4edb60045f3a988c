/*
 * Runs as a suspend function over a coroutine scope. It raises the view model's scanning flag,
 * calls removeApp on the IO dispatcher, and on success launches a fresh device-list load in the
 * view model's own scope. Any exception, including a non-zero status turned into ApiException,
 * clears the flag and is logged, but only while the passed scope is still active.
 */
package app.ui

import androidx.lifecycle.viewModelScope
import app.account.flow.CardApi
import app.api.ApiException
import app.errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.DeviceListFragmentViewModel

/** Removes the linked app [appId] from the account, then reloads the list. */
class DeviceListLoadJob(private val viewModel: DeviceListFragmentViewModel, private val appId: Int) : suspend (CoroutineScope) -> Unit {


    override suspend fun invoke(scope: CoroutineScope) {


        try {

            viewModel.scanning.value = true


            withContext(Dispatchers.IO) {
                val response = (viewModel.cityExport.appsWorker.appHelper as CardApi).removeApp(appId.toString(), null)
                if (response.status != 0) throw ApiException(response.status)
            }

            viewModel.viewModelScope.launch { loadDeviceList(this, viewModel, false) }



        } catch (internalException: Exception) {


            if (scope.isActive) {


                viewModel.scanning.value = false


                ErrorLogger.log(internalException, viewModel.devices)
            }

        }



    }
}
