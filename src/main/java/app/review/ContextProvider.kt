package app.review

import android.content.Context
import ru.cyvezo.transport.App

/** Gives the review module the application context. */
class ContextProvider {
    val context: Context
        get() = App.appContext
}
