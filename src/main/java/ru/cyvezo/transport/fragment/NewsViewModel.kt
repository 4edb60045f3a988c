/*
 * Holds news-screen state as LiveData and starts loading through NewsLoadCoroutine2 in
 * viewModelScope, so the load is cancelled when the ViewModel is cleared. The companion seeds a
 * default new-news threshold in the "settings" preferences when none is stored yet.
 */
package ru.cyvezo.transport.fragment

import kotlinx.coroutines.launch
import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import a.CoroutineLauncher
import app.ui.NewsLoadCoroutine2
import app.core.AppHelper
import ru.cyvezo.transport.App
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.api.models.news.NewsInfo
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class NewsViewModel(
    @JvmField val cityExport: WorkerRegistry
) : ViewModel() {

    @JvmField val news = MutableLiveData<Any?>()
    @JvmField val errorMessage = MutableLiveData<Any?>()
    @JvmField val newsCount = MutableLiveData<Any?>()
    @JvmField val isLoading = MutableLiveData(false)

    /** The region's pinned news (the home screen's strip), and the latest page of all news. */
    @JvmField val allNews = MutableLiveData<List<NewsInfo>>()
    @JvmField val latestNews = MutableLiveData<List<NewsInfo>>()
    /**
     * Alias of allNews: both names return the same LiveData, so a value set through one is seen
     * through the other.
     */
    val newsList: MutableLiveData<List<NewsInfo>> get() = allNews

    fun loadNews() {
        viewModelScope.launch { with(NewsLoadCoroutine2(this@NewsViewModel)) { load() } }
    }

    companion object {
        @JvmStatic
        fun setNewThresholdIfMissing(model: NewsViewModel) {
            // Any exception from the preferences or the date formatting is swallowed, so the
            // threshold stays unset and a later call tries again.
            try {
                val appHelper = App.lockHolder
                val context = AppHelper.getAppContext()
                val prefs = context.getSharedPreferences("settings", 0)
                val existing = prefs.getString("new_news_threshold", "")
                // A missing key (read with default "") and a stored empty string both count as
                // unset; a stored non-empty value is never overwritten.
                if (existing == null || existing.length == 0) {
                    // Default threshold: start of the previous day in UTC
                    val utcCalendar = TimeZone.getTimeZone("UTC")
                    val calendar = Calendar.getInstance(utcCalendar)
                    val format: DateFormat = SimpleDateFormat("yyyyMMdd")
                    format.timeZone = utcCalendar
                    // Field 5 is Calendar.DATE, so this steps back one calendar day, rolling over
                    // month and year ends as needed.
                    calendar.add(5, -1)
                    val formatted = format.format(calendar.time)
                    // yyyyMMdd plus six zeros gives a 14-character yyyyMMddHHmmss value set to
                    // midnight.
                    val value = formatted + "000000"
                    val appHelper2 = App.lockHolder
                    val context2 = AppHelper.getAppContext()
                    val prefs2 = context2.getSharedPreferences(
                        "settings",
                        0
                    )
                    val editor: SharedPreferences.Editor = prefs2.edit()
                    editor.putString("new_news_threshold", value)
                    // commit writes synchronously before returning; its success flag is not
                    // checked.
                    editor.commit()
                }
            } catch (ignored: Exception) {
            }
        }
    }
}
