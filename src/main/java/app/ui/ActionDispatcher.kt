package app.ui

import app.analytics2.AppUtils
import app.analytics2.Logger2
import app.tasks.FailureListener
import app.tasks.SuccessListener
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task

/**
 * Outcome listener of the in-app review flows; the flow's result needs no action, so each kind
 * only logs it: 20 RuStore success, 21 RuStore failure, 22 Play completion, 23 Play failure.
 */
class ActionDispatcher(val kind: Int) : OnCompleteListener<Void>, OnFailureListener,
    SuccessListener<Any?>, FailureListener {

    override fun onComplete(task: Task<Void>) {
        Logger2.log(AppUtils.logger, "REVIEW", "FLOW COMPLETE $kind ${task.isSuccessful}")
    }

    override fun onFailure(e: Exception) {
        Logger2.log(AppUtils.logger, "REVIEW", "FLOW ERROR $kind ${e.message}")
    }

    override fun onSuccess(result: Any?) {
        Logger2.log(AppUtils.logger, "REVIEW", "FLOW OK $kind")
    }

    override fun onFailure(throwable: Throwable) {
        Logger2.log(AppUtils.logger, "REVIEW", "FLOW ERROR $kind ${throwable.message}")
    }
}
