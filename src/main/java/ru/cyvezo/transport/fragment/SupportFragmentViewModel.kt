/*
 * Opens the support contacts from infoWorker's contact item in other apps: social links by
 * provider, the website, the dialer and a mail chooser. Each method does nothing when the item or
 * the needed field is missing or empty. Any exception from startActivity, such as no app handling
 * the intent, is swallowed.
 */
package ru.cyvezo.transport.fragment

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import ru.cyvezo.transport.WorkerRegistry
import ru.cyvezo.transport.R

class SupportFragmentViewModel(val cityExport: WorkerRegistry) : ViewModel() {

    val isLoading = MutableLiveData(false)

    fun openSocialLink(context: Context, provider: String) {
        // The first social entry whose type equals provider is used; an empty url opens nothing.
        cityExport.infoWorker.getContactItem()
            ?.social?.firstOrNull { it.type == provider }
            ?.url?.takeIf { it.isNotEmpty() }
            ?.let {
                try {
                    context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(it) })
                } catch (e: Exception) { }
            }
    }

    fun openWebsite(context: Context) {
        val site = cityExport.infoWorker.getContactItem()?.site ?: ""
        if (site.isNotEmpty()) {
            val url = if (site.startsWith("http://") || site.startsWith("https://")) site else "http://$site"
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(url) })
            } catch (e: Exception) { }
        }
    }

    fun dialPhone(context: Context) {
        val phone = cityExport.infoWorker.getContactItem()?.phone ?: ""
        if (phone.isNotEmpty()) {
            // All non-digits are removed and a plus is added in front, so "8 (800) 123" dials
            // "tel:+8800123".
            val cleanPhone = phone.replace("[^\\d]".toRegex(), "")
            try {
                context.startActivity(Intent(Intent.ACTION_DIAL).apply { data = Uri.parse("tel:+$cleanPhone") })
            } catch (e: Exception) { }
        }
    }

    fun composeEmail(context: Context) {
        val email = cityExport.infoWorker.getContactItem()?.email ?: ""
        if (email.isNotEmpty()) {
            val subject = context.getString(R.string.support_email_subject)
            try {
                val intent = Intent(Intent.ACTION_SENDTO).apply {
                    data = Uri.fromParts("mailto", email, null)
                }
                // The subject string becomes the chooser's title, not the mail's subject.
                context.startActivity(Intent.createChooser(intent, subject))
            } catch (e: Exception) { }
        }
    }
}
