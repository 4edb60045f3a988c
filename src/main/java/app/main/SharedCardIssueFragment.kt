/*
 * Hosts the shared virtual card issue flow. It inflates a container layout, seeds an
 * activity-scoped view model from optional deeplink data and launches the card issue coroutine in
 * its lifecycle scope. Errors become snackbar messages or clear settings and leave the flow, and
 * two back presses within three seconds exit to the host's main flow. Navigation casts the host to
 * FastPayActivity when App.appVisible is true and to NewMainActivity otherwise. The fragment also
 * wires its own Hilt component by hand: a context wrapper, a lazily built component manager and a
 * one-time entry point check on attach.
 */
package app.main

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppState
import app.analytics2.AppUtils
import app.api.ApiException
import dagger.hilt.internal.Preconditions
import app.common.launch
import dagger.hilt.internal.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.review.ReviewUtils
import app.ui.VirtualCardIssueWebFragment
import androidx.lifecycle.ViewModelLazy
import deeplink.DeeplinkCardIssueData
import java.text.SimpleDateFormat
import java.util.Calendar
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.BaseActivity
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.NewMainActivity
import ru.cyvezo.transport.activity.SharedVirtualCardIssueViewModel

class SharedCardIssueFragment(
    val args: DeeplinkCardIssueData?
) : Fragment(), GeneratedComponentManager<Any> {

    var loadingView: View? = null
    var retryView: View? = null
    var cardIssueRequest: VirtualCardIssueWebFragment? = null

    var backPressedOnce = false

    /**
     * Scoped to the activity's ViewModelStore, so the same instance is shared with the host
     * activity and any other fragment that asks for it there, and it outlives this fragment.
     */
    val viewModel: SharedVirtualCardIssueViewModel by ViewModelLazy(
        SharedVirtualCardIssueViewModel::class,
        { requireActivity().viewModelStore },
        { requireActivity().defaultViewModelProviderFactory },
        { requireActivity().defaultViewModelCreationExtras }
    )

    fun navigateHome() {
        if (App.appVisible) {
            val fpaActivity = activity as FastPayActivity

            fpaActivity.openMainScreen()
        } else {
            val newMainActivity = activity as NewMainActivity

            NewMainActivity.showSplash(newMainActivity, false, 3)
        }
    }

    /**
     * Инициализирует контекст для Hilt.
     */
    fun initComponentContext() {
        // Built only once; later calls keep the first wrapper, which onAttach guards with its
        // state check.
        if (componentContext == null) {
            componentContext = FragmentContextWrapper(super.getContext(), this)
            injectedContext = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    /**
     * Возвращает обобщенный компонент для инъекции зависимостей Hilt.
     */
    override fun generatedComponent(): Any {
        // Double-checked locking: the volatile field lets the fast path skip the lock, and the
        // second check under componentLock stops two threads from each building a manager.
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }

        return componentManager!!.generatedComponent()
    }

    override fun getContext(): Context? {
        // Before attachment both conditions hold and null is returned. Otherwise the wrapper is
        // created on demand, so callers get the wrapper rather than the raw base context.
        if (super.getContext() == null && !injectedContext) return null

        initComponentContext()
        return componentContext
    }

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        // Only view models requested against this fragment's own store use this factory; viewModel
        // above uses the activity's factory instead.
        val baseFactory = super.defaultViewModelProviderFactory

        return ReviewUtils.getReviewViewModelFromFragment(
            this,
            baseFactory
        )
    }

    fun loadData() {
        launch(
            scope = lifecycleScope,
            block = HideLoadViewsCoroutine(this, null)
        )
    }

    fun loadStatus() {
        launch(
            scope = lifecycleScope,
            block = ShowLoadViewsCoroutine(this, null)
        )
    }

    fun handleDoubleBack() {
        // The first press arms backPressedOnce and shows a hint, chosen by whether the view model
        // already has a card number. A second press before the timer clears the flag dismisses the
        // hint and leaves. For example, presses at 0 s and 2 s exit, while presses at 0 s and 4 s
        // each show the hint again.
        if (backPressedOnce) {
            backPressedOnce = false
            (requireActivity() as BaseActivity).dismissSnackbar()

            if (App.appVisible) {
                (requireActivity() as FastPayActivity).showMainFlow(false)
            } else {
                NewMainActivity.selectTransportTab(
                    tab = 15,
                    refresh = null,
                    showOffers = null,
                    activity = requireActivity() as NewMainActivity,
                    checkAuth = false
                )
            }
        } else {
            backPressedOnce = true

            val message = if (viewModel.cardNumber.isEmpty()) {
                getString(R.string.card_issuing_retry_empty)
            } else {
                getString(R.string.card_issuing_retry_success)
            }

            (activity as BaseActivity).showSnackbar(0, message)
            Handler(Looper.getMainLooper()).postDelayed(
                { backPressedOnce = false },
                DOUBLE_BACK_TIMEOUT
            )
        }
    }

    fun handleError(error: Exception?) {
        // loadData runs before any branch, so every error path also launches
        // HideLoadViewsCoroutine, even when no message follows.
        loadData()

        // Network state is checked first, so while offline any error, API or not, shows
        // connection_error.
        if (!AppUtils.isNetworkAvailable()) {
            showMessage(getString(R.string.connection_error))
            return
        }

        if (error !is ApiException) {
            showMessage(getString(R.string.generic_error))

            return
        }

        when (error.code) {
            2 -> {
                (activity as BaseActivity).showBaseSnackbar()
            }

            3 -> {
                showMessage(getString(R.string.service_suspended))
            }

            4 -> {
                // Codes 4 and 5 are handled the same way: settings are cleared without resetting
                // the cache, and the user is sent home.
                AppState.clearAllSettings(resetCache = false)
                navigateHome()
            }

            5 -> {
                AppState.clearAllSettings(resetCache = false)
                navigateHome()
            }

            7 -> {
                showMessage(getString(R.string.service_not_bound))
            }

            8 -> {
                showMessage(getString(R.string.no_free_ports))
                // Besides the message, code 8 clears the cached card number and sector.
                AppUtils.cachedCardNumber = null
                AppUtils.cachedCardSector = null
            }

            in 100..199 -> {
                // Код сверх 100 — число минут до открытия окна
                val baseActivity = activity as BaseActivity
                val template = getString(R.string.ride_window_open)
                val calendar = Calendar.getInstance()
                // Worked example: code 115 adds 15 minutes, so at 10:50 the snackbar gets 11:05
                // formatted into ride_window_open.
                calendar.add(Calendar.MINUTE, error.code - 100)
                val time = SimpleDateFormat("HH:mm").format(calendar.time)
                baseActivity.showSnackbar(
                    0,
                    String.format(template, time)
                )
            }

            500 -> {
                showMessage(getString(R.string.application_error))
            }

            503 -> {
                showMessage(getString(R.string.gateway_timeout))
            }

            -2 -> {
                showMessage(getString(R.string.connection_error))
            }

            -23 -> {
                showMessage(getString(R.string.app_outdated))
            }

            else -> {
                showMessage(getString(R.string.generic_error))
            }
        }
    }

    fun showMessage(message: String) {
        (activity as BaseActivity).showSnackbar(0, message)
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val baseInflater = super.onGetLayoutInflater(savedInstanceState)
        val wrappedContext = FragmentContextWrapper(baseInflater, this)

        return baseInflater.cloneInContext(wrappedContext)
    }

    override fun onPause() {
        super.onPause()

        try {
            // This runs only while the issue web fragment is visible: the double-back state is
            // cleared and its snackbar dismissed. Errors such as requireActivity throwing on a
            // detached fragment are ignored.
            if(cardIssueRequest?.isVisible == true) {
                backPressedOnce = false
                (requireActivity() as BaseActivity).dismissSnackbar()
            }
        } catch (e: Exception){ }
    }

    companion object {
        private const val DOUBLE_BACK_TIMEOUT = 3000L
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        val currentBaseContext = componentContext
        // Hilt fragments must not be retained, so reattaching to a different activity than the one
        // the wrapper was built for fails here.
        Preconditions.checkState(
            currentBaseContext == null || ActivityComponentManager.unwrapContext(currentBaseContext) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments"
                    + " should not be retained."
        )

        initComponentContext()

        // componentInjected makes the entry-point cast run only once, even though both onAttach
        // overloads contain it.
        if (!componentInjected) {
            componentInjected = true

            // Компонент Hilt должен реализовывать точку входа этого фрагмента
            generatedComponent() as ScreenMarker
        }
    }

    // Конструктор по умолчанию
    constructor() : this(null as DeeplinkCardIssueData?)

    var componentContext: FragmentContextWrapper? = null
    var injectedContext = false

    @Volatile
    var componentManager: ActivityComponentManager? = null

    val componentLock = Any()
    var componentInjected = false

    val argsVersion = 1

    override fun onAttach(context: Context) {
        super.onAttach(context)

        initComponentContext()

        if (!componentInjected) {
            componentInjected = true

            // Компонент Hilt должен реализовывать точку входа этого фрагмента
            generatedComponent() as ScreenMarker
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_container_card_issue, container, false)

        this.loadingView = view.findViewById(R.id.loader_header_view)
        this.retryView = view.findViewById(R.id.retry_button)
        view.findViewById<View>(R.id.guest_login_button)

        // Deeplink data, present only when the fragment is built with the one-argument
        // constructor, resets and seeds the shared view model before the issue coroutine starts. A
        // fragment recreated through the no-argument constructor keeps whatever state the
        // activity-scoped view model already holds.
        val deliveryArgs = args
        if (deliveryArgs != null) {
            viewModel.reset()

            viewModel.operationId = deliveryArgs.cardId

            viewModel.setIssueOperation(deliveryArgs.createdOperation)
        }

        launch(
            scope = lifecycleScope,
            block = CardIssueCoroutine(this, null)
        )

        setHasOptionsMenu(true)

        // The host refresh follows the same appVisible split as navigation: FastPayActivity resets
        // its virtual card, and NewMainActivity refreshes home.
        if (App.appVisible) {
            (requireActivity() as FastPayActivity).resetVirtualCard()
        } else {
            (requireActivity() as NewMainActivity).refreshHome()
        }

        return view
    }

    /** The issue page has loaded while hidden: show the card-issue web screen. */
    fun completeIssue() = cardIssueCoroutine(this)
}
