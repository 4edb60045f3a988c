package preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import filedatastore.internal.DispatchFunction
import java.io.File
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Property delegate of one preferences DataStore per [name], kept in
 * files/datastore/<name>.preferences_pb; the store is built once, from the first context.
 */
class PreferencesStoreDelegate(@JvmField val name: String) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    @Volatile
    private var instance: DataStore<Preferences>? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> =
        instance ?: synchronized(this) {
            instance ?: PreferenceDataStoreFactory.create(
                produceFile = DispatchFunction(2, thisRef.applicationContext, this) as () -> File,
            ).also { instance = it }
        }
}
