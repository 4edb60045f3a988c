package app.ui

import androidx.lifecycle.viewModelScope
import app.card.sync.CardRequestJob
import errors.ErrorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.fragment.DeviceListFragmentViewModel

class DeviceListLoadJob {


    suspend operator fun invoke(page: Int, viewModel: DeviceListFragmentViewModel, scope: CoroutineScope) {


        try {

            viewModel.scanning.value = true


            // The card request runs on the IO dispatcher. The sector fetch is launched only after
            // it returns without throwing.
            withContext(Dispatchers.IO) { CardRequestJob(viewModel.cityExport.helpers, page).invoke() }

            viewModel.viewModelScope.launch { FetchSectorsTask(viewModel, false).invoke() }



        } catch (internalException: Exception) {


            // Scanning is reset and the error logged only while the caller's scope is still
            // active.
            if (scope.isActive) {


                viewModel.scanning.value = false


                ErrorLogger.log(internalException, viewModel.devices)
            }

        }



    }
}
