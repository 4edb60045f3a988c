// Stand-in for the RuStore SDK (ru.rustore.sdk:core), which no registry serves: the callbacks a
// ru.rustore.sdk.core.tasks.Task uses to hand its outcome to listeners; [kind] picks which.
package lambdas

import app.tasks.ListenerPair
import app.tasks.TaskCompleter
import ru.rustore.sdk.core.tasks.Task

class ExceptionInvoker(
    val task: Task<*>?,
    val value: Any?,
    val kind: Int,
) : (Any?) -> Unit {

    /** Kind 7: fails the completer's task with [error]. */
    constructor(error: Throwable, kind: Int) : this(null, error, kind)

    override fun invoke(target: Any?) {
        when (kind) {
            // 5: a success value for the pair's success listener
            5 -> {
                @Suppress("UNCHECKED_CAST")
                ((target as ListenerPair).successListener as app.tasks.SuccessListener<Any?>?)?.onSuccess(value)
            }
            // 6: an error for the pair's failure listener
            6 -> (target as ListenerPair).failureListener?.onFailure(value as Throwable)
            else -> (target as TaskCompleter).setException(value as Throwable)
        }
    }
}
