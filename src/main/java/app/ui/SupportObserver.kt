/*
 * Applies observed values to a FaqFragment, and the type code fixed at construction decides how
 * the untyped value is cast: 0 expects a Faq list for the adapter, 1 an ErrorEvent, 2 a Boolean
 * load result, and any other code an Int visibility. Types 0 and 2 share the fragment's loaded
 * flag: only a true result under type 2 sets it, and type 0 scrolls to the question whose id is in
 * argument only once it is set. A value of another class fails the cast.
 */
package app.ui

import androidx.lifecycle.Observer
import app.events.ErrorEvent
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.faq.Faq

class SupportObserver constructor(
    val faqFragment: FaqFragment,
    val type: Int
) : Observer<Any> {


    override fun onChanged(t: Any) {
        when (type) {
            0 -> {
                // The cast checks only that the value is a List; the element type is not checked
                // here.
                val list = t as List<Faq>
                faqFragment.run {
                    adapter.items = list
                    adapter.notifyDataSetChanged()
                    faqList.setHasFixedSize(true)
                    // прокрутка к вопросу, переданному в аргументе
                    argument?.let { argumentId ->
                        if(!loaded) return
                        try {
                            val foundItem = list.firstOrNull { it.id == argumentId }
                            if (foundItem != null) {
                                (activity as NewMainActivity).refreshCards()
                                // For example, ids [4, 9, 12] with argument 9 give index 1.
                                val index = list.indexOf(foundItem)
                                faqList.scrollToPosition(index)
                                // The row's view holder exists only after the scroll has laid it
                                // out, so focus is requested 200 ms later; if the row is still
                                // unbound, the safe calls skip it.
                                faqList.postDelayed({
                                    faqList.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
                                }, 200)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            1 -> {
                val event = t as ErrorEvent
                faqFragment.run {
                    // With closeScreen set, the activity goes back first and the error is still
                    // shown afterwards.
                    if(event.closeScreen) {
                        (activity as NewMainActivity).onBackPressed()
                    }
                    (activity as NewMainActivity).showError(event.message)
                }
            }
            2 -> {
                val success = t as Boolean
                faqFragment.run {
                    // Only a true result marks the fragment loaded, which type 0 needs before it
                    // scrolls.
                    if(success) {
                        (activity as NewMainActivity).refreshCards()
                        loaded = true
                    }else{
                        (activity as NewMainActivity).refreshHome()
                    }
                }
            }
            else -> {
                val visibility = t as Int
                faqFragment.run {
                    // The Int goes straight to setVisibility, which takes View.VISIBLE, INVISIBLE
                    // or GONE.
                    supportButton.visibility = visibility
                    buttonSupportDivider.visibility = visibility
                }
            }
        }
    }
}
