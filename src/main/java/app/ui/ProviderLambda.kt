/*
 * Acts as a provider function that reads the lazy value on every call and branches on kind.
 */
package app.ui

import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

/** Returns the lazy owner's viewModelStore or its defaultViewModelCreationExtras, chosen by kind. */
public class ProviderLambda(
    public val lazy: Lazy<*>,
    public val kind: Int
) : () -> Any? {
    public override fun invoke(): Any? {
        return when (kind) {
            // Even kinds 0 to 28 land here, and any other value, such as 30, 3 or -2, gets the
            // creation extras.
            0, 2, 4, 6, 8, 10, 12, 14, 16, 18, 20, 22, 24, 26, 28 -> {
                val owner = lazy.value as ViewModelStoreOwner
                owner.viewModelStore
            }
            else -> {
                // Both branches throw if the lazy value is not a ViewModelStoreOwner, and an owner
                // without a default factory yields CreationExtras.Empty.
                val owner = lazy.value as ViewModelStoreOwner
                (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty
            }
        }
    }
}
