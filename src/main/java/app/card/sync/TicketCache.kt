/*
 * Keeps the latest ticket as Gson JSON under "ticket_last" in the current region's
 * SharedPreferences and turns it back into a ticket URL on request. saveTicket stamps each ticket
 * with the current time. getTicketUrl returns an empty string when the stored ticket is absent,
 * unparsable or older than the ticketTime flag, and removes it in the last two cases. Otherwise it
 * passes the stored url or uuid to the matching ticketRequest overload.
 */
package app.card.sync

import android.content.SharedPreferences
import app.account.flow.TicketHelper
import app.analytics2.AppState
import app.analytics2.FeatureFlags
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.cyvezo.transport.App
import ru.cyvezo.transport.api.models.ticket.Ticket
import ru.cyvezo.transport.utils.SettingsKeys
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Кэширует и отдаёт ticket-URL.
 */
class TicketCache(internal val ticketHelper: TicketHelper) {
    /** The ticket requests of the backend. */
    internal val ticketApi: TicketHelper get() = ticketHelper

    /**
     * Настройки текущего региона.
     */
    private fun appSettingsPrefs(): SharedPreferences {
        // The group name comes from the current region, so each region keeps its own ticket; 0 is
        // Context.MODE_PRIVATE.
        val regionalSettingsGroupName = SettingsKeys.getRegionalSettingsGroupName(AppState.currentRegion())
        return App.appContext().getSharedPreferences(regionalSettingsGroupName, 0)
    }

    /**
     * Запрашивает ticket-URL для [ticketMode]/[uuids] в [Dispatchers.IO].
     */
    private suspend fun ticketRequest(ticketMode: Int, uuids: List<String>): String? {
        // An ApiException thrown by the fetch reaches the caller; getTicketUrl turns it into an
        // empty string.
        return withContext(Dispatchers.IO) {
            TicketUrlFetch(this@TicketCache, ticketMode, uuids).invoke()
        }
    }

    /**
     * Отдаёт сохранённую ticket-ссылку для [ticketMode] в [Dispatchers.IO].
     */
    private suspend fun ticketRequest(ticketMode: Int, ticketUrl: String): String? {
        // No request is made here; the stored URL is returned unchanged.
        return withContext(Dispatchers.IO) {
            ticketUrl
        }
    }

    /**
     * Читает сохранённый билет из `SharedPreferences` региона. Если его нет
     * или он истёк, отдаёт пустую строку, иначе получает ticket-ссылку по
     * данным билета.
     */
    suspend fun getTicketUrl(): String? {
        val settings: SharedPreferences = appSettingsPrefs()
        val ticketString: String? = settings.getString("ticket_last", null)
        // Both a missing and an empty value count as no ticket, and the result is "" rather than
        // null.
        if (ticketString.isNullOrEmpty()) {
            return ""
        }
        val gson = Gson()
        // Unparsable JSON is removed, so later calls do not parse it again; the result is "" even
        // if the removal fails.
        val ticket: Ticket? = try {
            gson.fromJson(ticketString, Ticket::class.java)
        } catch (e: Exception) {
            try {
                val delSettings: SharedPreferences = appSettingsPrefs()
                val editor = delSettings.edit()
                editor.remove("ticket_last")
                editor.commit()
                return ""
            } catch (_: Exception) {
                return ""
            }
        }

        // Any exception from the age check or the request becomes an empty string.
        return try {
            if (ticket == null) {
                return ""
            }
            // Проверяем время билета
            val currentTime = System.currentTimeMillis()
            // Taking the absolute value means a timestamp in the future is also measured by its
            // distance from now.
            val timeDiff = abs(currentTime - ticket.time)
            // ticketTime is in seconds. For 300 the limit is 300000 ms, so a ticket saved 400 s
            // ago is removed. Missing flags give -1000 ms, which rejects every ticket.
            val ticketTimeLimit = TimeUnit.SECONDS.toMillis(
                try { FeatureFlags.features!!.ticketTime ?: -1 } catch (_: Exception) { -1 }.toLong()
            )

            if (timeDiff > ticketTimeLimit) {
                // Билет устарел, удаляем его из настроек
                val delSettings2: SharedPreferences = appSettingsPrefs()
                val editor = delSettings2.edit()
                editor.remove("ticket_last")
                editor.commit()
                return ""
            }
            
            if (ticket.url != null) {
                val mode = ticket.mode
                ticketRequest(mode, ticket.url!!)
            } else {
                val mode = ticket.mode
                ticketRequest(mode, ticket.uuid!!)
            }
            
        } catch (e: Exception) {
            ""
        }
    }
    
    
    /**
     * Сохраняет полученный билет в настройках
     */
    internal fun saveTicket(mode: Int, ticketUrl: String?, listOfMapUuids: List<String>?) {
        // getTicketUrl measures the ticket's age from this timestamp.
        val ticket = Ticket(mode, ticketUrl, listOfMapUuids, System.currentTimeMillis())
        val gson = Gson()
        val ticketJson = gson.toJson(ticket)

        val prefs = appSettingsPrefs()
        val editor = prefs.edit()
        editor.putString("ticket_last", ticketJson)
        editor.commit()
    }
}
