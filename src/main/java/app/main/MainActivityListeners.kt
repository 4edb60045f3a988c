/*
 * Routes activity callbacks into NewMainActivity. Bottom navigation selection and reselection both
 * go to its onNavigationItemSelected. A finished Play review-info request launches the review
 * flow. A RuStore review-info result is passed to a task built from ReviewInfoSuspendLambda and
 * the activity's analyticsClient.
 */
package app.main

import android.view.MenuItem
import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.review.ReviewInfoSuspendLambda
import app.tasks.SuccessListener
import app.tasks.TaskBuilder
import app.ui.ActionDispatcher
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.navigation.NavigationBarView
import com.google.android.play.core.review.ReviewInfo
import ru.cyvezo.transport.activity.NewMainActivity

class MainActivityListeners(private val activity: NewMainActivity) : SuccessListener<Any?>,
    OnCompleteListener<ReviewInfo>, NavigationBarView.OnItemReselectedListener,
    NavigationBarView.OnItemSelectedListener {
    override fun onComplete(task: Task<ReviewInfo>) {
        if (task.isSuccessful()) {

            Logger2.log(AppUtils.logger, "REVIEW", "TASK OK")

            val request = task.getResult()
            // reviewManager must be set before this callback fires, or the !! throws; the flow's
            // completion and failure are reported through separate ActionDispatcher codes.
            val flow = activity.reviewManager!!.launchReviewFlow(activity, request)

            flow.addOnCompleteListener(ActionDispatcher(22))
            flow.addOnFailureListener(ActionDispatcher(23))
        } else {
            Logger2.log(AppUtils.logger, "REVIEW", "${task.getException()}")
        }
    }

    override fun onNavigationItemReselected(item: MenuItem) {
        // Reselecting a tab runs the same handler as selecting it; its Boolean result is dropped
        // because reselection returns nothing.
        activity.onNavigationItemSelected(item)
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        return activity.onNavigationItemSelected(item)
    }

    override fun onSuccess(o: Any?) {
        val reviewInfo = o as ru.rustore.sdk.review.model.ReviewInfo
        try {
            val provider = activity.analyticsClient!!
            // A null analyticsClient or a failure while building the task is swallowed, so no
            // review step runs.
            val task = TaskBuilder.create(ReviewInfoSuspendLambda(provider, reviewInfo, null))

            task.b(ActionDispatcher(20), null)
            task.b(null, ActionDispatcher(21))
        } catch (e: Exception) {
        }
    }
}
