package ru.cyvezo.transport.fragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry

class EmailEditConfirmFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

	/**
	 * codeSent and loading have no value until first set. The other flags start false.
	 */
	val codeSent = MutableLiveData<app.events.CardActionEvent>()


	val isSending = MutableLiveData<Boolean>(false)


	val isResent = MutableLiveData<Boolean>(false)


	val isVerified = MutableLiveData<Boolean>(false)


	val isEnabled = MutableLiveData<Boolean>(false)


	val loading = MutableLiveData<Boolean>()

	/** The code input holds a complete code. */
	val codeValid = MutableLiveData<Boolean>()

	/** Status of a refused confirmation; 100..199 carries the wait in minutes plus 100. */
	val timer = MutableLiveData<Int>()
}
