package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import androidx.lifecycle.ViewModelProvider
import app.generated.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import app.review.ReviewUtils
import dagger.hilt.internal.Preconditions
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base for bottom sheets that need the same component and context wrapping as other fragments.
 * generatedComponent and the view model factory are final, so subclasses cannot replace them.
 */
abstract class HiltBottomSheetFragment : BottomSheetDialogFragment(), GeneratedComponentManager<Any> {

    private var componentContext: FragmentContextWrapper? = null
    private var contextInjected = false

    private fun injectContext() {
        if (componentContext == null) {
            val context = super.getContext()
            componentContext = FragmentContextWrapper(context, this)
            contextInjected = kotlin.jvm.internal.i_2.y(super.getContext())
        }
    }

    override fun getContext(): Context? {
        if (super.getContext() == null && !contextInjected) {
            return null
        } else {
            injectContext()
            return componentContext
        }
    }

    @Volatile
    private var componentManager: ActivityComponentManager? = null
    private val componentLock = Any()

    final override fun generatedComponent(): Any {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!.generatedComponent()
    }

    private var injectedFlag = false
    /**
     * Open for subclasses. injectedFlag stops a second run when both onAttach overloads fire.
     */
    open fun inject() {
        if (!injectedFlag) {
            injectedFlag = true
            val component = generatedComponent() as FastPayErrorFlow
            val fragment = this as BottomSheetBaseDialogFragment
        }
    }

    /**
     * Default-factory view models are routed through ReviewUtils, which receives the superclass
     * factory.
     */
    final override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = ReviewUtils.getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        injectContext()
        inject()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(FragmentContextWrapper(layoutInflater, this))
    }

    /**
     * Throws if re-attached to a different activity than the one the wrapper came from.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        Preconditions.checkState(
            wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained.")
        injectContext()
        inject()
    }
}
