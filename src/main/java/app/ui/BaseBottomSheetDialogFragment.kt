package app.ui

import androidx.lifecycle.ViewModelProvider
import app.generated.GeneratedComponentManager
import app.hilt.ActivityComponentManager
import app.review.getReviewViewModelFromFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Base of the injected bottom sheets that wrap their own context: owns the fragment component
 * (built once, from the host activity's component) and the view model factory; subclasses
 * call [inject] from onAttach.
 */
abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment(), GeneratedComponentManager {
    @Volatile
    private var sheetComponentManager: ActivityComponentManager? = null
    private val sheetComponentLock = Any()

    override fun generatedComponent(): Any {
        if (sheetComponentManager == null) {
            synchronized(sheetComponentLock) {
                if (sheetComponentManager == null) {
                    sheetComponentManager = ActivityComponentManager(this)
                }
            }
        }
        return sheetComponentManager!!.generatedComponent()
    }

    /** Member injection; subclasses override it. */
    open fun inject() {}

    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = getReviewViewModelFromFragment(this, super.defaultViewModelProviderFactory)
}
