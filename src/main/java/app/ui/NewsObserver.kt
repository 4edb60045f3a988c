/*
 * A single LiveData observer serves NewsDetailFragment in three roles chosen by kind. Kind 1 shows
 * a non-null News. Kind 0 refreshes cards or home on the host NewMainActivity. Any other kind
 * navigates back.
 */
package app.ui

import androidx.lifecycle.Observer
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.api.models.news.News

class NewsObserver(private val fragment: NewsDetailFragment, private val kind: Int) :
        Observer<Any?> {

    override fun onChanged(o: Any?) {
        when (kind) {
            1 -> {
                o?.let { news ->
                    fragment.showNews(news as News)
                }
            }
            0 -> {
                (o as Boolean).let {
                    if (it) {
                        (fragment.activity as NewMainActivity).refreshCards()
                    } else {
                        (fragment.activity as NewMainActivity).refreshHome()
                    }
                }
            }
            else -> {
                // The emitted value is ignored, so any emission triggers back navigation.
                // Exceptions, such as those from a detached fragment, are swallowed.
                o.let { _ ->
                    try {
                        (fragment.requireActivity() as NewMainActivity).onBackPressed()
                    } catch (e: Exception) {
                    }

                }
            }
        }

    }

}
