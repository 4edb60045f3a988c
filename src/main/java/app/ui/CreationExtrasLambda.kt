/*
 * Resolves one zero-argument function by numeric id, so a single class can back many producers;
 * the id, a receiver and an argument are fixed at construction and read on each invoke call. For
 * ids 0 through 27 the argument is a lazily provided store owner whose default ViewModel factory
 * wins, and the receiver, a different fragment type per id, supplies the fallback factory. Id 28
 * runs a content resolver query and returns the cursor, and every other id delegates to
 * createLogger on a Logger receiver. No field is mutated, so an instance can be invoked
 * repeatedly, and the lazy owner is initialized at most once.
 */
package app.ui

import android.net.Uri
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelStoreOwner
import com.vk.push.common.Logger
import com.vk.push.core.deviceid.contentprovider.DeviceIdRemoteDataSource
import com.vk.push.core.deviceid.contentprovider.DeviceIdUriMatcher
import kotlin.jvm.internal.Lambda


/**
 * Shared producer lambda. Ids 0..27 resolve the default ViewModel factory of a fragment,
 * preferring the one of the lazily provided store owner; id 28 queries the device id
 * content provider; any other id creates a logger.
 */
class CreationExtrasLambda(
    @JvmField val id: Int,
    @JvmField val receiver: Any?,
    @JvmField val argument: Any?
) : Lambda<Any?>(0), Function0<Any?> {

    /**
     * Each call evaluates only the branch selected by id. A receiver or argument of the wrong type
     * for that id surfaces as a ClassCastException when invoke runs, not at construction.
     */
    override fun invoke(): Any? {
        // Ids 0 to 27 differ only in the fragment type the receiver is cast to. Adding a fragment
        // means a new id here and a matching receiver where the instance is built, since nothing
        // checks that pairing earlier.
        when (id) {
            0 -> {
                // Reading value runs the lazy initializer on first use and reuses its result
                // afterwards; a value that is not a ViewModelStoreOwner fails the cast here,
                // before any factory is looked up.
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                // The safe cast turns an owner without a default factory into null, so the elvis
                // falls back to the receiver's own factory. Example: if the owner implements
                // HasDefaultViewModelProviderFactory, its factory is returned and the receiver is
                // never cast, so a receiver of the wrong type only fails when the owner lacks that
                // interface.
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as NfcCardFragment2).defaultViewModelProviderFactory
            }
            // Same resolution as id 0, with CardBalanceFragment as the fallback source.
            1 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as CardBalanceFragment).defaultViewModelProviderFactory
            }
            // Ids 0 and 2 cast to different classes, NfcCardFragment2 and NfcCardFragment, so
            // swapping their ids would fail the fallback cast.
            2 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as NfcCardFragment).defaultViewModelProviderFactory
            }
            3 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as CardNumberFragment).defaultViewModelProviderFactory
            }
            4 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as DeviceListFragment).defaultViewModelProviderFactory
            }
            5 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as EmailCodeConfirmFragment).defaultViewModelProviderFactory
            }
            6 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as EmailEditFragment).defaultViewModelProviderFactory
            }
            7 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as FaqFragment).defaultViewModelProviderFactory
            }
            8 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as FeedbackFragment).defaultViewModelProviderFactory
            }
            9 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as HomeFragment).defaultViewModelProviderFactory
            }
            10 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as CitySelectionFragment).defaultViewModelProviderFactory
            }
            // Id 11 uses CityMapFragment2 while id 15 uses CityMapFragment; like the NFC pair,
            // these are separate casts and cannot stand in for each other.
            11 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as CityMapFragment2).defaultViewModelProviderFactory
            }
            12 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as NewsDetailFragment).defaultViewModelProviderFactory
            }
            13 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as NewsListFragment).defaultViewModelProviderFactory
            }
            14 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as NotificationsSettingsFragment).defaultViewModelProviderFactory
            }
            15 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as CityMapFragment).defaultViewModelProviderFactory
            }
            16 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as OperationDetailFragment).defaultViewModelProviderFactory
            }
            17 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as CardsListFragment).defaultViewModelProviderFactory
            }
            18 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as PaymethodListFragment).defaultViewModelProviderFactory
            }
            19 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as PersonalEditFragment).defaultViewModelProviderFactory
            }
            20 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as PaymentMethodFragment).defaultViewModelProviderFactory
            }
            21 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SettingsFragment).defaultViewModelProviderFactory
            }
            22 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SignupConfirmFragment).defaultViewModelProviderFactory
            }
            23 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SignupEmailFragment).defaultViewModelProviderFactory
            }
            24 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SignupProfileFragment).defaultViewModelProviderFactory
            }
            25 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SignupRegionFragment).defaultViewModelProviderFactory
            }
            26 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SignupSecureFragment).defaultViewModelProviderFactory
            }
            // Last factory id. Any id above 28 or below 0 falls to the logger branch instead of
            // failing here, so such an id with a non-Logger receiver breaks on that cast.
            27 -> {
                val owner = (argument as Lazy<*>).value as ViewModelStoreOwner
                return (owner as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
                    ?: (receiver as SupportFragment).defaultViewModelProviderFactory
            }
            // This is the only branch that does I/O: the query runs on whatever thread calls
            // invoke.
            28 -> {
                // The resolver is taken from the a_3 member of the data source, which must expose
                // contentResolver when this runs.
                val contentResolver = (receiver as DeviceIdRemoteDataSource).a_3.contentResolver
                // Only the single column named by DeviceIdUriMatcher.virtualColumnName is
                // requested.
                val projection = arrayOf(DeviceIdUriMatcher.virtualColumnName)
                // The six-argument overload passes no selection, selection arguments, sort order
                // or cancellation signal, so the provider alone decides which rows match the Uri.
                // The returned Cursor may be null; a non-null one goes to the caller, who must
                // close it.
                return contentResolver.query(argument as Uri, projection, null, null, null, null)
            }
            else -> return (receiver as Logger).createLogger(argument as Any)
        }
    }
}
