/*
 * Hosts the web page for issuing a virtual card and hands off to external apps through deep links.
 * onCreateView configures a WebView, asks the parent fragment to load data, then loads the URL of
 * the operation held in the activity-scoped SharedVirtualCardIssueViewModel. Setup errors are
 * reported to the parent's handleError rather than thrown. Once an external activity starts from
 * launchIntentUri, onResume asks the parent for the status and schedules a follow-up task after 5
 * s. The fragment's context is replaced by a lazily created FragmentContextWrapper, and a
 * component manager is created once on first use.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.main.SharedCardIssueFragment as VirtualCardIssueFragment
import app.analytics2.AppUtils
import app.analytics2.LogHolder
import dagger.hilt.internal.Preconditions
import app.core.AppHelper
import deeplink.DeeplinkCardIssueData
import app.generated.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.review.ReviewUtils
import app.dispatch.UiTaskRunnable as IndexedTask
import kotlinx.coroutines.launch
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel
import java.net.URISyntaxException

class VirtualCardIssueWebFragment : Fragment(), GeneratedComponentManager {

	/**
	 * Scoped to the activity, so the parent fragment and this page share one operation.
	 */
	val sharedViewModel by activityViewModels<SharedVirtualCardIssueViewModel>()
	@JvmField var webView: WebView? = null
	/**
	 * Set only after an intent from launchIntentUri starts; onResume uses it to trigger the status
	 * refresh.
	 */
	var deepLinkOpened = false
	val finishPagePath = "finish.html"
	/**
	 * Result of the web-link query, cached after the first call to findNonMatchingActivities.
	 */
	var resolvedActivities: List<ResolveInfo>? = null

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View? {
		AppUtils.log(LogHolder.instance, "PAY ISSUE", "ONCreateView")
		super.onCreateView(inflater, container, savedInstanceState)
		val view = inflater.inflate(R.layout.fragment_card_web, container, false)

		try {
			webView = view.findViewById(R.id.webview)

			// If the WebView is missing, the !! throws and the error goes to the parent instead of
			// crashing.
			webView!!.apply{
				settings.javaScriptEnabled = true
				settings.domStorageEnabled = true
				settings.javaScriptCanOpenWindowsAutomatically = true
				settings.cacheMode = WebSettings.LOAD_NO_CACHE

				webViewClient = DeeplinkWebViewClient(this@VirtualCardIssueWebFragment, 1)
			}
		} catch (e: Exception) {
			(requireParentFragment() as VirtualCardIssueFragment).handleError(e)
		}

		(requireParentFragment() as VirtualCardIssueFragment).loadData()

		try {
			// The !! throws when no operation is loaded yet; the catch reports it and the view is
			// still returned.
			loadUrl(sharedViewModel.operationLiveData.value!!.url)
		} catch (e: Exception) {
			(requireParentFragment() as VirtualCardIssueFragment).handleError(e)
		}

		return view
	}


	fun loadUrl(url: String?) {
		// A null url is ignored; launching in lifecycleScope cancels the load if the lifecycle is
		// destroyed first.
		lifecycleScope.launch { url?.let { webView?.loadUrl(it) } }
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
		initContextWrapper()
		if (!injected) {
			injected = true
			inject()
		}
	}

	@Throws(URISyntaxException::class)
	fun launchIntentUri(afterParse: String) {
		AppUtils.log(LogHolder.instance, "MURL", "URI:${afterParse}")
		// URISyntaxException from parseUri is not caught here, so it reaches the caller.
		val intent = Intent.parseUri(afterParse, Intent.URI_INTENT_SCHEME)
		intent.addCategory(Intent.CATEGORY_BROWSABLE)
		intent.component = null
		// Adding BROWSABLE and clearing component and selector stop the parsed URI from naming the
		// exact component to start; only activities that accept browsable intents can match.
		intent.selector = null
		intent.flags = 1024
		try {
			startActivity(intent)
			deepLinkOpened = true
		} catch (e: Exception) {
			AppUtils.log(LogHolder.instance, "DEEPLINK", "payException")
			// On failure the stored "deeplink-operation" entry is removed with commit(), which
			// writes synchronously before the method returns.
			AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.remove("deeplink-operation").commit()
		}
	}

	fun launchPaymentUri(request: Uri): Boolean {
		AppUtils.log(LogHolder.instance, "MURL", "URI:${request}")
		val intent = Intent()
		intent.data = request
		try {
			// The operation is recorded before startActivity; if no operation is loaded, the !!
			// throws into the catch and the method returns false.
			kotlin.jvm.internal.w_2.E(DeeplinkCardIssueData(sharedViewModel.operationId, sharedViewModel.operationLiveData.value!!))
			startActivity(intent)
			return true
		} catch (e: Exception) {
			AppUtils.log(LogHolder.instance, "DEEPLINK", "payException")
			AppHelper.getAppContext().getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.remove("deeplink-operation").commit()
		}
		return false
	}

	// Keeps only the activities whose package does not also handle ordinary web links.
	fun findNonMatchingActivities(activityInfoList: MutableList<ResolveInfo>): ArrayList<ResolveInfo> {
		val resolveInfoList: ArrayList<ResolveInfo> = ArrayList<ResolveInfo>()
		val intent = android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://transit-card.example/"))

		// The web-link query runs once per fragment; later calls reuse the cached list.
		if(resolvedActivities == null) {
			resolvedActivities = requireContext().packageManager.queryIntentActivities(intent, 0)
		}

		val defaultList = resolvedActivities ?: emptyList()
		for (info in activityInfoList) {
			try {
				val packageName = info.activityInfo.applicationInfo.packageName
				var isEmpty = false
				// Example: when the input holds packages A and B and B also handles web links,
				// only A is returned. An entry whose package name is null or empty is always kept,
				// and an entry that throws is skipped.
				for (defaultActivityInfo in defaultList) {
					if (!packageName.isNullOrEmpty() && packageName == defaultActivityInfo.activityInfo.applicationInfo.packageName) {
						isEmpty = true
					}
				}
				if (!isEmpty) {
					resolveInfoList.add(info)
				}
			}
			catch (e: Exception) {

			}
		}

		return resolveInfoList
	}


	override fun getContext(): Context? {
		// Null is returned only when there is no base context and the wrapper was never marked
		// ready; otherwise the wrapper is returned.
		if (super.getContext() == null && !contextReady)
			return null

		initContextWrapper()

		return contextWrapper
	}

	override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
		val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
		// Views inflated through this inflater get a FragmentContextWrapper as their context.
		return layoutInflater.cloneInContext(
			FragmentContextWrapper(layoutInflater, this)
		)
	}

	fun initContextWrapper() {
		// The wrapper is built only once, so later calls keep the first base context.
		if (contextWrapper == null) {
			contextWrapper = FragmentContextWrapper(super.getContext(), this)
			contextReady = kotlin.jvm.internal.i_2.y(super.getContext())
		}
	}

	var contextReady = false

	var contextWrapper: FragmentContextWrapper? = null

	/**
	 * Both onAttach overloads check this flag, so inject runs only once.
	 */
	var injected = false
	private fun inject() {
		// Throws ClassCastException if the generated component is not a PinLongClickListener.
		generatedComponent() as PinLongClickListener
	}

	override fun onAttach(activity: Activity) {
		super.onAttach(activity)

		val wrapper = contextWrapper
		// Fails if the fragment is attached again to a different activity than the one the
		// existing wrapper wraps.
		Preconditions.checkState(
			wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity,
			"onAttach called multiple times with different Context! "
					+ "Hilt Fragments should not be retained."
		)
		initContextWrapper()
		if (!injected) {
			injected = true
			inject()
		}
	}

	override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
		return ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)
	}

	override fun onResume() {
		super.onResume()
		// Runs on return from an external app that was started by launchIntentUri.
		if (deepLinkOpened) {
			scheduleParentRefresh()
		}
	}

	fun scheduleParentRefresh() {
		try {
			val parent: Fragment = requireParentFragment()
			(parent as VirtualCardIssueFragment).loadStatus()
			val handler = Handler(Looper.getMainLooper())
			// The follow-up task runs 5000 ms later on the main looper; failures, such as having
			// no parent fragment, are ignored.
			handler.postDelayed(IndexedTask(3, this, handler), 5000L)
		} catch (ignored: Exception) {
		}
	}

	override fun generatedComponent(): Any {
		// Double-checked locking with a @Volatile field creates only one manager even when threads
		// race.
		if (componentManager == null) {
			synchronized(componentLock) {
				if (componentManager == null) {
					componentManager = ActivityComponentManager(this)
				}
			}
		}
		return componentManager!!.generatedComponent()
	}


	@Volatile
	var componentManager: ActivityComponentManager? = null
	val componentLock = Any()
}
