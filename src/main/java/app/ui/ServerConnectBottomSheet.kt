/*
 * Shows a bottom sheet saying the server cannot be reached, with an action text whose click goes
 * to ClickDispatcher2 with code 8. It also does Hilt fragment setup: the host context is wrapped
 * once in a FragmentContextWrapper, and getContext and the layout inflater hand out wrapped
 * contexts. Both onAttach overloads set up the wrapper and call inject, which acts only on its
 * first call.
 */
package app.ui

import dagger.hilt.internal.Preconditions
import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import ru.cyvezo.transport.R

class ServerConnectBottomSheet : BottomSheetBaseDialogFragment() {
    /**
     * Created lazily by initComponentContext and then reused; getContext returns it instead of the
     * host context.
     */
    var componentContext5: FragmentContextWrapper? = null
    var injected = false
    var injectOnce = false
    override fun getContext(): Context? {
        // With no host context and injected false, the sheet reports no context rather than
        // creating a wrapper around null.
        if (super.getContext() == null && !injected) {
            return null
        }
        initComponentContext()
        return componentContext5
    }

    override fun inject() {
        // Guards against the two onAttach overloads both injecting.
        if (injectOnce) return
        injectOnce = true
        generatedComponent() as ServerConnectBottomSheetInjector
    }

    fun initComponentContext() {
        if (componentContext5 == null) {
            val context = super.getContext()
            componentContext5 = FragmentContextWrapper(context, this)
            injected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initComponentContext()
        inject()
    }

    lateinit var messageText: TextView
    lateinit var actionText: TextView
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.layout_conncet_status, container, false)
        messageText = view.findViewById(R.id.vpn_tv_message)
        actionText = view.findViewById(R.id.vpn_tv_action)
        messageText.setText(getString(R.string.msg_no_server_access_message))
        actionText.setText(getString(R.string.msg_no_server_access_action))

        actionText.setOnClickListener(ClickDispatcher2(this, 8))

        actionText.visibility = View.VISIBLE

        return view
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        // Cloning the inflater with a wrapper means views inflated for this sheet see the wrapped
        // context.
        return layoutInflater.cloneInContext(FragmentContextWrapper(layoutInflater, this))
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // A repeated attach must be to the same activity the existing wrapper wraps; otherwise
        // checkState throws with this message.
        Preconditions.checkState(
            componentContext5 == null
                    || ActivityComponentManager.unwrapContext(componentContext5) == activity,
            "onAttach called multiple times with different Context! " +
                    "Hilt Fragments should not be retained."
        )
        initComponentContext()
        inject()
    }

    companion object {
        const val TAG = "ServerConnectAvailableBottomSheetDialogFragment"
    }
}
