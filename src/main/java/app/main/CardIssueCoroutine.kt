/*
 * Opens the virtual card issuing web screen inside a SharedCardIssueFragment once its view model
 * holds an operation URL, and otherwise requests one. Status is always loaded first. The host
 * activity is cast to FastPayActivity or NewMainActivity according to App.appVisible. That host
 * gets its toolbar mode, home button and titles set around a child fragment replacement. Any
 * exception in these steps falls back to loadData.
 */
package app.main

import androidx.lifecycle.lifecycleScope
import app.ui.VirtualCardIssueWebFragment
import kotlinx.coroutines.launch
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity

internal fun cardIssueCoroutine(owner: SharedCardIssueFragment) {
    owner.loadStatus()
    try {
        val url = owner.viewModel.operationLiveData.value?.url
        // A null URL, from a missing operation or a null live data value, launches
        // requestCardIssueCoroutine in the fragment's lifecycle scope instead.
        if (url != null) {
            val language = owner.argsVersion
            // The same flag picks the host type again in each of the three blocks below, so
            // changing the host type means changing all of them.
            if (App.appVisible) {
                val host = owner.activity as FastPayActivity
                host.applyMode(
                    fragmentId = language,
                    toolbarMode = null
                )
            } else {
                val host = owner.activity as NewMainActivity
                host.updateToolbarState(
                    state = language,
                    homeActivity = null
                )
            }

            // The fragment is stored on the owner before the transaction, and the replace call
            // reads it back from that field with !!.
            owner.cardIssueRequest = VirtualCardIssueWebFragment()
            owner.childFragmentManager.beginTransaction().apply {
                setCustomAnimations(
                    R.anim.slide_in_from_right,
                    R.anim.slide_out_to_left
                )
                // Replaces whatever sits in R.id.content of the child fragment manager and tags
                // the new fragment "pay_fragment", so a lookup by that tag finds it.
                replace(
                    R.id.content,
                    owner.cardIssueRequest!!,
                    "pay_fragment"
                )
                commit()
            }

            if (App.appVisible) {
                val host = owner.activity as FastPayActivity
                host.setHomeButtonEnabled(false)
            } else {
                val host = owner.activity as NewMainActivity
                host.setHomeUpEnabled(false)
            }

            if (App.appVisible) {
                val host = owner.activity as FastPayActivity
                host.setToolbarTitles(
                    title = owner.getString(R.string.virtual_card_issuing),
                    subtitle = null,
                    centered = false
                )
            } else {
                val host = owner.activity as NewMainActivity
                host.selectTransportTab(
                    title = owner.getString(R.string.virtual_card_issuing),
                    subtitle = null,
                    isVisible = false
                )
            }
        } else {
            owner.lifecycleScope.launch {
                requestCardIssueCoroutine(owner)
            }
        }
    } catch (_: Exception) {
        // A failing cast, transaction or string lookup lands here and reloads the fragment's data.
        owner.loadData()
    }
}
