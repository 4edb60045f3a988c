/*
 * Shows the setting that makes the virtual card the priority payment method, and asks for the
 * overlay permission when that setting is on for a Xiaomi device. The Up button hides the keyboard
 * and asks the parent VirtualCardsFragment to attach its settings view again. The rest of the
 * class follows the Hilt fragment pattern. It lazily builds one component manager, wraps the
 * fragment's context and inflater so injection works through them, and checks on attach that the
 * fragment is not reused across activities.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.analytics2.AppUtils
import app.analytics2.SecureSettings
import dagger.hilt.internal.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.review.ReviewUtils
import com.google.android.material.switchmaterial.SwitchMaterial
import java.util.Locale
import kotlinx.coroutines.launch
import dagger.hilt.internal.Preconditions
import ru.cyvezo.transport.R

class PayPriorityFragment : Fragment(), GeneratedComponentManager<Any?> {


    lateinit var payPrioritySwitch: SwitchMaterial

    @JvmField var dialog: AdBannerDialog? = null

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val root = inflater.inflate(R.layout.fragment_settings_pay_priority, container, false)

        val title = root.findViewById<TextView?>(R.id.tvTitle)
        val infoIcon = root.findViewById<View?>(R.id.ivInfo)

        payPrioritySwitch = root.findViewById<SwitchMaterial>(R.id.switchPayPriority)
        // The saved state is applied before the listener is attached, so setting the initial value
        // does not fire the change handler.
        payPrioritySwitch.setChecked(SecureSettings.isVirtualCardPriorityPay())

        payPrioritySwitch.setOnCheckedChangeListener(CheckedChangeListener(this, 2))

        // Xiaomi devices need the overlay permission for priority pay
        if (payPrioritySwitch.isChecked && AppUtils.getDeviceBrand().lowercase(Locale.ROOT).contains("xiaomi")) {
            // Starts as true, so if the permission query throws, no dialog is shown.
            var canDraw: Boolean = true

            try {
                canDraw = Settings.canDrawOverlays(requireContext())
            } catch (ignored2: Exception) {
            }

            if (!canDraw) {
                showOverlayPermissionDialog()
            }
        }

        setHasOptionsMenu(true)

        return root;
    }

    /**
     * Any open dialog is dismissed first, and errors from that are ignored, so repeated calls
     * leave only one dialog. The negative button uses listener kind 0 and the positive button uses
     * kind 1.
     */
    fun showOverlayPermissionDialog() {
        try {
            if (dialog != null) {
                dialog!!.dismiss()
            }
        } catch (ignored1: Exception) {
        }

        dialog = AdBannerDialog(
            requireContext()
        )

        dialog!!.setCancelable(true)

        if (dialog != null) {
            dialog!!.setTitle(
                getString(R.string.pay_priority_dialog_title)
            )
        }

        if (dialog != null) {
            dialog!!.setNegativeButton(
                getString(R.string.dialog_not_now),
                PermissionSettingsClickListener(this, 0),
                null
            )
        }

        if (dialog != null) {
            dialog!!.setPositiveButton(
                getString(R.string.dialog_open_settings),
                PermissionSettingsClickListener(this, 1),
                null
            )
        }

        if (dialog != null) {
            dialog!!.show()
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The superclass result is returned unchanged, even after the Up button is handled here.
        val result = super.onOptionsItemSelected(item)

        if (item.getItemId() == android.R.id.home) {
            try {
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
                val imm = requireActivity().getSystemService("input_method") as InputMethodManager

                val view = requireActivity().currentFocus

                if (view != null) {
                    val windowToken = view.getWindowToken()
                    imm.hideSoftInputFromWindow(windowToken, 0)
                }
            } catch (ignored: Exception) {
            }

            // The parent must be a VirtualCardsFragment; any other parent throws
            // ClassCastException.
            val fragment = this.requireParentFragment() as VirtualCardsFragment

            fragment.lifecycleScope.launch { VirtualCardsSettingsAttachCoroutine(fragment).attach() }
        }

        return result
    }

    @Volatile
    private var componentManager: ActivityComponentManager? = null

    private val componentLock: Any = Any()

    /**
     * Makes sure generatedComponent() is cast only once, whichever onAttach overload runs first.
     */
    private var injected: Boolean = false

    override fun generatedComponent(): Any? {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }

        return componentManager!!.generatedComponent()
    }

    private var componentContext: FragmentContextWrapper? = null
    private var contextInjected: Boolean = false

    public override fun onAttach(context: Context) {
        super.onAttach(context)

        initComponent()

        if (!injected) {
            injected = true
            // The cast throws ClassCastException if the component does not implement
            // MarkerSelectionListener.
            generatedComponent() as MarkerSelectionListener
        }
    }

    /**
     * AndroidX's onAttach(Context) forwards to this overload when an activity hosts the fragment.
     * The context and injected flags keep the work from running twice.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)

        val ctx = componentContext

        // Fails with IllegalStateException if a wrapper already exists for a different activity.
        Preconditions.checkState(
            ctx == null || ActivityComponentManager.unwrapContext(
                ctx
            ) ===
                    activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )

        initComponent()

        if (!injected) {
            injected = true
            generatedComponent() as MarkerSelectionListener
        }
    }

    /**
     * Runs its body only once, so later calls reuse the same wrapper.
     */
    private fun initComponent() {
        if (componentContext == null) {
            componentContext = FragmentContextWrapper(super.getContext(), this)

            contextInjected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    public override fun getContext(): Context? {
        // Returns the wrapper instead of the raw context, so callers resolve dependencies through
        // it. Returns null only when there is no base context and contextInjected is false.
        if (super.getContext() != null || contextInjected) {
            initComponent()

            return componentContext
        }

        return null
    }

    public override val defaultViewModelProviderFactory: ViewModelProvider.Factory get() {
        val defaultFactory = super.defaultViewModelProviderFactory

        return ReviewUtils.getReviewViewModelFromFragment(
            this,
            defaultFactory
        )
    }

    public override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)

        // Inflated views get the wrapper as their context, not the bare activity.
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }
}
