package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.viewmodel.CreationExtras
import app.analytics2.SecureSettings
import app.main.TransportCardFragment
import ru.cyvezo.transport.App
import ru.cyvezo.transport.R
import ru.cyvezo.transport.activity.FastPayActivity
import ru.cyvezo.transport.activity.SharedCardInfoViewModel

/**
 * The pay-error screen: the card the payment was for and the declined message, with a close
 * button that leaves the payment (the activity's back in fast pay, the card flow's back
 * otherwise). It reads the activity's shared card info, like the card-created screen.
 */
class CardInfoFragment2 : FragmentBase() {
    private var componentContext: app.hilt.FragmentContextWrapper? = null
    private var contextReady = false
    private var injected = false

    val viewModelLazy: Lazy<SharedCardInfoViewModel> = ViewModelLazy(
        SharedCardInfoViewModel::class,
        { ActivityViewModelSupplier4(0, this).invoke() as ViewModelStore },
        { ActivityViewModelSupplier4(2, this).invoke() as ViewModelProvider.Factory },
        { ActivityViewModelSupplier4(1, this).invoke() as CreationExtras }
    )

    lateinit var cardNameView: TextView
    lateinit var cardNumberView: TextView
    lateinit var messageView: TextView

    fun requireSharedViewModel(): SharedCardInfoViewModel = viewModelLazy.value

    private fun injectContextIfNeeded() {
        if (componentContext == null) {
            componentContext = app.hilt.FragmentContextWrapper(super.getContext(), this)
            contextReady = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun getContext(): Context? {
        if (super.getContext() == null && !contextReady) return null
        injectContextIfNeeded()
        return componentContext
    }

    override fun inject() {
        if (!injected) {
            injected = true
            (generatedComponent() as FragmentInjector).javaClass
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectContextIfNeeded()
        inject()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        check(wrapper == null || app.hilt.ActivityComponentManager.unwrapContext(wrapper) === activity) {
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        }
        injectContextIfNeeded()
        inject()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(app.hilt.FragmentContextWrapper(inflater, this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_pay_error, container, false)
        val model = requireSharedViewModel()

        cardNameView = view.findViewById(R.id.card_created_name)
        if (model.displayName.isNotEmpty()) {
            cardNameView.text = model.displayName
        } else {
            cardNameView.visibility = View.GONE
        }
        cardNumberView = view.findViewById(R.id.card_created_number)
        cardNumberView.text = SecureSettings.formatCardNumber(model.stateNumber, model.lastIndex, false)
        messageView = view.findViewById(R.id.created_operation_text)
        messageView.text = getString(R.string.error_payment_declined)

        view.findViewById<View>(R.id.close_button).setOnClickListener(ClickDispatcher2(this, 5))

        // The spinner of the host flow is cleared now that the result is shown.
        if (!App.appVisible) {
            (requireParentFragment() as TransportCardFragment).hideLoader()
        } else {
            (requireActivity() as FastPayActivity).resetVirtualCard()
        }
        return view
    }
}
