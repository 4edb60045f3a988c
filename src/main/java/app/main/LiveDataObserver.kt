/*
 * Reacts to Boolean LiveData emissions for HomeFragment, and type picks one of three handlers. In
 * each handler a true value reloads the region map, though the default handler does so only while
 * initialized. On false, type 0 hands launch handling to the activity once and type 1 starts
 * loading the info, FAQ, news, banner and services modules. Any other type runs a one-time initial
 * load of news and mail status.
 */
package app.main

import androidx.lifecycle.Observer
import app.analytics2.FeatureFlags
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.fragment.BannersViewModel
import ru.cyvezo.transport.fragment.FaqViewModel
import ru.cyvezo.transport.fragment.InfoViewModel
import ru.cyvezo.transport.fragment.NewsViewModel
import ru.cyvezo.transport.fragment.ServicesViewModel

class LiveDataObserver(private val home: HomeFragment, private val type: Int) :
    Observer<Any> {
    override fun onChanged(o: Any) {
        // An emission that is not a Boolean throws ClassCastException here.
        var active = o as Boolean
        when (type) {
            0 -> {
                if (active) {
                    home.loadRegionMap()
                } else if (!home.mailSelected) {
                    // Setting mailSelected before the call makes handleLaunch run at most once
                    // across later false emissions.
                    home.mailSelected = true
                    (home.activity as NewMainActivity).handleLaunch()
                }
            }

            1 -> {
                if (!active) {
                    if (FeatureFlags.canUseCardMode2()) {
                        (home.requireActivity() as NewMainActivity).observeVirtualCardData()
                    }
                    /* load modules */
                    (home.infoModel.value as InfoViewModel).loadInfo()
                    (home.faqModel.value as FaqViewModel).loadFaq()
                    (home.newsModel.value as NewsViewModel).loadNews()
                    (home.bannersModel.value as BannersViewModel).loadBanners()
                    (home.servicesModel.value as ServicesViewModel).loadServices()
                } else {
                    home.loadRegionMap()
                }
            }

            else -> {
                if (home.initialized && active) {
                    home.loadRegionMap()
                }

                /* load initial data */
                if (home.initialized && !active) {
                    // Clearing initialized before loading keeps later false emissions from
                    // repeating the initial load.
                    home.initialized = false
                    home.loadNewsData()
                    home.loadMailStatus(false)
                }
            }
        }
    }
}
