package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

class EmailEditConfirmFragmentViewModel(private val cityExport: WorkerRegistry) : ViewModel() {

	/**
	 * codeSent and loading have no value until first set. The other flags start false.
	 */
	val codeSent = MutableLiveData<Boolean>()


	val isSending = MutableLiveData<Boolean>(false)


	val isResent = MutableLiveData<Boolean>(false)


	val isVerified = MutableLiveData<Boolean>(false)


	val isEnabled = MutableLiveData<Boolean>(false)


	val loading = MutableLiveData<Boolean>()
}
