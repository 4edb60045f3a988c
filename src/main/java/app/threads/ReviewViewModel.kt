package app.threads

import androidx.lifecycle.U
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Hilt's default view-model factory of an activity or fragment: classes named in [hiltViewModelKeys]
 * are built by the Hilt view-model component (HiltViewModelFactory id 0 on [viewModelComponentSource]),
 * every other class by [delegateFactory].
 */
class ReviewViewModel(
    private val hiltViewModelKeys: Set<String>,
    private val delegateFactory: ViewModelProvider.Factory,
    viewModelComponentSource: U,
) : ViewModelProvider.Factory {
    private val hiltViewModelFactory: ViewModelProvider.Factory = HiltViewModelFactory(viewModelComponentSource, 0)

    override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        if (hiltViewModelKeys.contains(modelClass.name)) {
            return hiltViewModelFactory.create(modelClass, extras)
        }
        if (extras[HiltViewModelKeys.CREATION_CALLBACK_KEY] != null) {
            throw IllegalStateException("Found creation callback but class " + modelClass.name + " does not have an assisted factory specified in @HiltViewModel.")
        }
        return delegateFactory.create(modelClass, extras)
    }

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (hiltViewModelKeys.contains(modelClass.name)) {
            return hiltViewModelFactory.create(modelClass)
        }
        return delegateFactory.create(modelClass)
    }
}
