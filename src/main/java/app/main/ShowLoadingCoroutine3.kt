package app.main

import android.view.View
import ru.cyvezo.transport.activity.NewMainActivity

internal fun showLoading(activity: NewMainActivity) {
    try {
        // Set here and cleared by hideLoading.
        activity.homeUpPending = true

        // Прячем BlueBG
        activity.getBlueBG().visibility = View.GONE
        // Показываем только основной индикатор загрузки
        activity.loadView.visibility = View.VISIBLE
        // Only loadView is visible while loading; the blue loader stays hidden.
        activity.loadViewBlue.visibility = View.GONE

    } catch (e: Exception) {
        // не роняем UI
    }
}
