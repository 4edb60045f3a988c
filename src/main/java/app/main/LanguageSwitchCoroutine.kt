/*
 * Switches the app language and relaunches NewMainActivity as a new, cleared task so the change
 * takes effect. Before the relaunch it marks the controller as restarting, stores the new
 * language, disables every navigation menu item and clears both AppUtils caches. On an
 * ApiException it undoes these steps.
 */
package app.main

import android.content.Intent
import androidx.core.view.iterator
import app.analytics2.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.NewMainActivity
import app.api.ApiException

internal suspend fun languageSwitchCoroutine(
    scope: CoroutineScope,
    controller: NewMainActivity,
    language: String,
) {
    controller.dismissBottomSheets()
    val oldLanguage = AppUtils.getLanguage()
    // Returning here, before any flags or menu changes, leaves the screen untouched for a
    // same-language request.
    if (oldLanguage == language) return

    controller.restarting = true
    controller.refreshCards()
    // Saved for the rollback in the catch block; at this point it equals oldLanguage.
    val previousLanguage = AppUtils.getLanguage()
    AppUtils.setLanguage(controller.mContext, language)

    for (item in controller.navigation.menu) {
        item.isEnabled = false
    }

    controller.needsRefresh = true
    try {
        AppUtils.primaryCache = null
        AppUtils.secondaryCache = null
        // Relaunch the main screen so the new language is applied
        controller.startActivity(
            Intent(App.getAppContext(), NewMainActivity::class.java)
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK
                        or Intent.FLAG_ACTIVITY_CLEAR_TASK
                )
        )
        controller.overridePendingTransition(
            R.anim.fade_in,
            R.anim.fade_in
        )
    } catch (error: ApiException) {
        // The rollback restores the previous language, clears the caches again and re-enables the
        // menu. needsRefresh stays true.
        controller.restarting = false
        AppUtils.setLanguage(controller.mContext, previousLanguage)

        try {
            AppUtils.primaryCache = null
            AppUtils.secondaryCache = null
        } catch (_: Exception) {
        }

        for (item in controller.navigation.menu) {
            item.isEnabled = true
        }

        // The error is shown only if the scope has not been cancelled.
        if (scope.coroutineContext.isActive) {
            controller.showError(error)
        }
    }
}
