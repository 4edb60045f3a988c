package appupdate

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.reflect.KClass

/**
 * androidx ViewModelLazy for the screens whose producers return plain Any: each producer's
 * result is handed on as the store, factory or creation extras it is.
 */
class ViewModelLazy<VM : ViewModel>(
    viewModelClass: KClass<VM>,
    storeProducer: () -> Any?,
    factoryProducer: () -> Any?,
    extrasProducer: () -> Any? = { CreationExtras.Empty }
) : Lazy<VM> {
    private val delegate = androidx.lifecycle.ViewModelLazy(
        viewModelClass,
        { storeProducer() as ViewModelStore },
        { factoryProducer() as ViewModelProvider.Factory },
        { extrasProducer() as CreationExtras }
    )

    override val value: VM get() = delegate.value

    override fun isInitialized(): Boolean = delegate.isInitialized()
}
