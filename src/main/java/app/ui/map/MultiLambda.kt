/*
 * Runs one of several unrelated deferred actions chosen by selector, casting target to the type
 * that action needs, so a target of the wrong type fails with ClassCastException. The results
 * range from map state, a database helper and a logger to plain Unit.
 */
package app.ui.map

import android.database.sqlite.SQLiteOpenHelper
import androidx.core.view.isVisible
import app.db.ClientImpl
import app.db.ClientOpenHelper
import app.db.DbOpenCallback
import app.flow.FlowStep
import app.main.ActivityViewModelLookup
import app.main.FragmentOwnerSupplier
import com.vk.push.common.DefaultLogger
import com.vk.push.common.messaging.RemoteMessage
import faq.FaqViewHolder
import java.io.File
import kotlinx.coroutines.launch
import maps.MapState
import push.VkPush
import region.LiveDataObserver3
import ru.pelraro.maps.sdk.views.MapView
import ru.rustore.sdk.pushclient.internal.arbiter.ArbiterBroadcastReceiver
import steps.StepState

class MultiLambda(
    val target: Any,
    val selector: Int,
) : Function0<Any?> {

    override fun invoke(): Any? {
        when (selector) {
            0 -> {
                val view = target as MapView
                val mapState = MapState(
                    view.g,
                    view.depsContainer.getMyLocationBtnController(),
                    view.depsContainer.getCompassController()
                )
                // The new state is passed on only when i is non-null, but it is stored in j either
                // way.
                view.i?.invoke(mapState)
                view.j = mapState
                return Unit
            }
            1 -> {
                val client = target as ClientImpl
                val databaseName = client.databaseName
                // A null name or noBackup off keeps the name as given; otherwise the file goes
                // under noBackupFilesDir, so the name a.db becomes the absolute path of
                // noBackupFilesDir/a.db.
                val sqliteOpenHelper: SQLiteOpenHelper = when {
                    databaseName == null || !client.noBackup -> ClientOpenHelper(
                        client.context,
                        databaseName,
                        DbOpenCallback(),
                        client.callbackConfig,
                        client.allowDataLossOnRecovery
                    )
                    else -> {
                        val noBackupPath = File(client.context.noBackupFilesDir, databaseName).absolutePath
                        ClientOpenHelper(
                            client.context,
                            noBackupPath,
                            DbOpenCallback(),
                            client.callbackConfig,
                            client.allowDataLossOnRecovery
                        )
                    }
                }

                sqliteOpenHelper.setWriteAheadLoggingEnabled(client.useWriteAheadLogging)
                return sqliteOpenHelper
            }
            2 -> return (target as FragmentOwnerSupplier).invoke()
            3 -> return (target as ActivityViewModelLookup).invoke()
            // Creates an all-null array with one slot per flow step, so three steps give three
            // nulls.
            4 -> return arrayOfNulls<StepState>((target as Array<FlowStep>).size)
            5 -> {
                val receiver = target as ArbiterBroadcastReceiver
                val providerInstance = VkPush.provider
                // Falls back to a DefaultLogger tagged VkpnsClientSdk when there is no provider or
                // it has no logging factory.
                val loggingFactory = providerInstance?.loggingFactory ?: DefaultLogger("VkpnsClientSdk")
                return loggingFactory.createLogger(receiver)
            }
            6 -> return (target as LiveDataObserver3).country.getCountryId()
            7 -> {
                val holder = target as FaqViewHolder
                // The view changes run in a coroutine launched on the holder's lifecycle owner, so
                // this may return Unit before they run.
                holder.lifecycleOwner.launch {
                    holder.invisibleLayout.updateLayout()
                    holder.visibleText.isVisible = false
                    holder.invisibleText.isVisible = true
                }
                return Unit
            }
            else -> {
                val message = target as RemoteMessage
                val jsonArray = message.c.getStringArrayList("vk.data_key") ?: emptyList<String>()
                val stringArrayList = message.c.getStringArrayList("vk.data_value") ?: emptyList<String>()
                // zip pairs keys with values by position and drops the extras of the longer list,
                // and duplicate keys keep the last value, so keys [a,a,b] with values [1,2] give
                // {a=2}.
                return jsonArray.zip(stringArrayList).toMap()
            }
        }
    }
}
