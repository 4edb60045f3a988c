/*
 * Reverses showLoading: clears homeUpPending, hides both loading indicators and reapplies
 * homeUpEnabled to the action bar when one exists.
 */
package app.main

import android.view.View
import ru.cyvezo.transport.activity.NewMainActivity

internal fun hideLoading(activity: NewMainActivity) {
    try {
        activity.homeUpPending = false
        // Скрываем индикаторы загрузки
        activity.loadView.visibility = View.GONE
        activity.loadViewBlue.visibility = View.GONE
        val actionBar = activity.getSupportActionBar()
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(activity.homeUpEnabled)
        }
    } catch (e: Exception) {
        // не роняем UI
    }
}
