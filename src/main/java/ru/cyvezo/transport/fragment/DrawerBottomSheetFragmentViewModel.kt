/*
 * Holds the bottom sheet's title and subtitle, both empty at first. At creation it starts two
 * update jobs through CoroutineLauncher on viewModelScope, and each job is given this view model.
 */
package ru.cyvezo.transport.fragment

import a.CoroutineLauncher
import app.ui.DrawerBottomSheetSecondUpdate
import app.ui.DrawerBottomSheetStateUpdate
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import ru.cyvezo.transport.WorkerRegistry

class DrawerBottomSheetFragmentViewModel(@JvmField val cityExport: WorkerRegistry) : ViewModel() {

	@JvmField val title = MutableLiveData<String>("")
	@JvmField val subtitle = MutableLiveData<String>("")

	init {
		CoroutineLauncher.launch(viewModelScope, null, null, DrawerBottomSheetStateUpdate(this, null), 3)
		CoroutineLauncher.launch(viewModelScope, null, null, DrawerBottomSheetSecondUpdate(this, null), 3)
	}
}
