package core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * Gets view models from [store] by key, creating missing ones with [factory] and
 * [defaultCreationExtras] (the library's ViewModelProvider does the work).
 */
class ViewModelLookup(
    store: ViewModelStore,
    factory: ViewModelProvider.Factory,
    defaultCreationExtras: CreationExtras,
) {
    private val provider = ViewModelProvider(store, factory, defaultCreationExtras)

    /** The view model stored under [key], created as [modelClass] when there is none yet. */
    fun obtain(modelClass: KClass<*>, key: String): ViewModel {
        @Suppress("UNCHECKED_CAST")
        return provider.get(key, modelClass.java as Class<ViewModel>)
    }
}
