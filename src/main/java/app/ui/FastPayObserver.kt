/*
 * Observes three kinds of LiveData value for the operation detail screen, with the branch fixed by
 * the constructor id. The host activity is inferred from App.appVisible: true means
 * FastPayActivity and false means NewMainActivity, and the cast fails if the host does not match.
 * Id 0 takes a Boolean result, id 1 an OperationItem to bind, and any other id a CardActionEvent.
 */
package app.ui

import androidx.lifecycle.Observer
import app.events.CardActionEvent
import ru.cyvezo.transport.App
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.operation.OperationItem

class FastPayObserver(
    private val fragment: OperationDetailFragment,
    private val id: Int
) : Observer<Any?> {
    override fun onChanged(obj: Any?) {
        when (id) {
            0 -> {
                // False resets the virtual card or refreshes home; true stops the loader or
                // refreshes the card list. A null value throws on the Boolean cast.
                if (!(obj as Boolean)) {
                    if (App.appVisible) {
                        val act = fragment.activity as FastPayActivity
                        act.resetVirtualCard()
                    } else {
                        val act = fragment.activity as NewMainActivity
                        act.refreshHome()
                    }
                } else if (App.appVisible) {
                    val act = fragment.activity as FastPayActivity
                    act.setLoading(false)
                } else {
                    val act = fragment.activity as NewMainActivity
                    act.refreshCards()
                }
            }
            1 -> {
                // Null values are ignored, so a cleared LiveData does not rebind the screen.
                if (obj != null) {
                    fragment.bindOperation(obj as OperationItem)
                }
            }
            else -> {
                if (obj != null) {
                    val event = obj as CardActionEvent
                    // Exceptions such as requireActivity on a detached fragment or a failed cast
                    // are swallowed, which drops the event.
                    try {
                        if (App.appVisible) {
                            // When goBack is set the activity goes back first, and the error is
                            // still shown on that same activity afterwards.
                            if (event.goBack) {
                                val act = fragment.requireActivity() as FastPayActivity
                                act.onBackPressed()
                            }
                            val act = fragment.requireActivity() as FastPayActivity
                            act.showError(event.error)
                        } else {
                            if (event.goBack) {
                                val act = fragment.requireActivity() as NewMainActivity
                                act.onBackPressed()
                            }
                            val act = fragment.requireActivity() as NewMainActivity
                            act.showError(event.error)
                        }
                    } catch (ignored: Exception) {
                    }
                }
            }
        }
    }
}
