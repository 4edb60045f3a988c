@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.ui

import app.analytics2.SecureSettings as Formatters
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import ru.cyvezo.transport.api.models.paymethod.PaymethodItem
import ru.cyvezo.transport.R

/**
 * Two-argument callback whose behaviour is picked by [kind]:
 *  - 0: hands the chosen paymethod and its position to the sheet's listener, then closes the sheet
 *  - 1: shows the chosen paymethod in the fragment
 *  - 2: asks the user to confirm an action on a virtual card
 *  - any other value: counts the context elements an emission shares with the flow collector,
 *    failing when the flow emits from another coroutine
 */
@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
class PaymethodActionLambda(
    val target: Any,
    val kind: Int,
) : Function2<Any?, Any?, Any?> {
    /**
     * Each branch casts target and both arguments to the types it expects, so a kind paired with
     * the wrong target or argument types throws ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            val sheet = target as PaymethodBottomSheetDialog
            val item = p1 as PaymethodItem
            val pos = p2 as Int
            // The listener may be null; the sheet is dismissed either way, after the listener has
            // run.
            sheet.selectionListener?.invoke(item, pos)
            sheet.dismiss()
            Unit
        }
        1 -> {
            val fragment = target as PaymentMethodFragment
            val item = p1 as PaymethodItem
            fragment.showPaymethod(item, p2 as Int)
            Unit
        }
        2 -> {
            val cardVid = p1 as String
            val virtualCardNumber = p2 as String
            val launcher = target as CardSheetLauncher
            val context = launcher.context
            val dialog = AdBannerDialog(context)
            dialog.setCancelable(true)
            val title = context.getString(R.string.vcard_delete_title)
            // The title string is a format pattern whose placeholder receives the formatted
            // virtual card number.
            dialog.setTitle(String.format(title, Formatters.formatCardNumber(virtualCardNumber, false)))
            // Only the negative button's listener receives the card id, the launcher and the
            // dialog.
            dialog.setNegativeButton(
                context.getString(R.string.card_dialog_delete),
                ActionClickListener2(launcher, 6, cardVid, dialog),
                null
            )
            dialog.setPositiveButton(
                context.getString(R.string.card_dialog_cancel),
                MenuClickListener(dialog, 8),
                null
            )
            dialog.show()
            Unit
        }
        else -> {
            val count = p1 as Int
            val element = p2 as CoroutineContext.Element
            val key = element.key
            // Null when the collector's context has no element under this key.
            val collectElement = (target as SafeCollector<*>).collectContext[key]
            if (key === Job) {
                val collectJob = collectElement as Job?
                // Climb through scope coroutines to the job that really emits
                var current: Job? = element as Job
                var emissionParentJob: Job? = null
                while (current != null) {
                    // Stops at the collector's job or at the first job that is not a
                    // ScopeCoroutine; if every parent is a scope coroutine, the walk ends with
                    // null.
                    if (current === collectJob || current !is ScopeCoroutine<*>) {
                        emissionParentJob = current
                        break
                    }
                    current = current.parentHandle?.parent
                }
                // Passes only when the walk lands on the collector's job, or when both are null.
                if (emissionParentJob !== collectJob) {
                    error(
                        "Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of $emissionParentJob, expected child of $collectJob.\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'"
                    )
                }
                // A Job counts toward the total only when the collector also has one.
                if (collectJob != null) count + 1 else count
            } else if (element !== collectElement) Int.MIN_VALUE else count + 1
        }
    }
}
