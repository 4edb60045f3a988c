package app.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.generated.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.review.getReviewViewModelFromFragment

/**
 * Base of the injected screens: owns the fragment component (built once, on first use, from the
 * host activity's component) and hands view models out through the app's factory.
 * The Hilt subclasses wrap the context and call [inject] from onAttach.
 */
abstract class FragmentBase : Fragment(), GeneratedComponentManager {
    @Volatile
    var componentManager: ActivityComponentManager? = null
    private val componentLock = Any()

    fun componentManager(): ActivityComponentManager {
        if (componentManager == null) {
            synchronized(componentLock) {
                if (componentManager == null) {
                    componentManager = ActivityComponentManager(this)
                }
            }
        }
        return componentManager!!
    }

    override fun generatedComponent(): Any = componentManager().generatedComponent()

    /** Member injection; the generated subclasses override it. */
    open fun inject() {}

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)
}
