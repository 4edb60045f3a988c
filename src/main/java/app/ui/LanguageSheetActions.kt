package app.ui

import kotlinx.coroutines.CoroutineScope
import ru.cyvezo.transport.activity.NewMainActivity
import kotlin.coroutines.Continuation

/** Switches the app language to [language] and relaunches the main screen (see languageSwitchCoroutine). */
class LanguageSwitchCoroutine(
    val activity: NewMainActivity,
    val language: String,
    val completion: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = app.main.languageSwitchCoroutine(scope, activity, language)
}

/** Shows the settings screen's account-deny confirm dialog (see ShowConfirmDialogLambda.kt). */
class ShowConfirmDialogLambda(val fragment: SettingsFragment, val completion: Continuation<*>?) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = showAccountDenyConfirmDialog(fragment)
}
