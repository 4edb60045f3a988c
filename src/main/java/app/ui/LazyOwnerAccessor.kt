package app.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Store and extras producer of a view-model delegate whose owner comes from [owner] (a lazily
 * resolved ViewModelStoreOwner). Even ids give the owner's ViewModelStore, odd ids its default
 * CreationExtras (empty when the owner has no default factory).
 */
class LazyOwnerAccessor<T>(
    @JvmField val owner: Lazy<*>,
    @JvmField val id: Int,
) : () -> T {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(): T {
        val storeOwner = owner.value as ViewModelStoreOwner
        return (if (id % 2 == 0) storeOwner.viewModelStore
        else (storeOwner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
            ?: CreationExtras.Empty) as T
    }
}
