/*
 * Shows a bottom-sheet dialog with a language layout and a close button, and gives the fragment a
 * FragmentContextWrapper in place of its own context. Both onAttach overloads create the wrapper
 * once and then call inject, and the injected flag keeps inject to a single run. getContext hands
 * out that wrapper. onGetLayoutInflater clones the inflater onto a fresh wrapper, so views
 * inflated through it see the wrapped context.
 */
package app.ui

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dagger.hilt.internal.Preconditions
import app.hilt.ActivityComponentManager
import app.hilt.FragmentContextWrapper
import dagger.hilt.android.flags.FragmentGetContextFix
import ru.cyvezo.transport.R

class LanguageBottomSheet(resId: Int, flag: Boolean) : BottomSheetBaseDialogFragment(resId, flag) {

    var _binding: LanguageSheetCallback? = null

    var contextWrapper: FragmentContextWrapper? = null
    /**
     * True when FragmentGetContextFix is disabled; getContext then keeps returning the wrapper
     * even after the base context is gone.
     */
    var isWrappedContextSelected = false
    fun initContextWrapper() {
        // The wrapper is built once; a later attach keeps the first one, which the Activity
        // onAttach check relies on.
        if (contextWrapper == null) {
            contextWrapper = FragmentContextWrapper(super.getContext(), this)
            isWrappedContextSelected = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        initContextWrapper()
        inject()
    }

    override fun getContext(): Context? {
        // Returns null after detach, unless the fix is disabled, in which case the earlier wrapper
        // is still returned.
        if (super.getContext() == null && !isWrappedContextSelected) {
            return null
        }
        initContextWrapper()
        return contextWrapper
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(R.layout.fragment_body_sheet_language, container, false)
        root = view.findViewById(R.id.bottomSheetRoot)

        // The close text view simply dismisses the sheet.
        view.findViewById<TextView>(R.id.close).setOnClickListener { dismiss() }

        return view
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val layoutInflater = super.onGetLayoutInflater(savedInstanceState)
        return layoutInflater.cloneInContext(FragmentContextWrapper(layoutInflater, this))
    }

    companion object {
        const val TAG = "LanguageBottomSheetDialogFragment"
    }
    
    var injected = false

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = contextWrapper
        // A repeated attach must target the same activity the existing wrapper unwraps to;
        // reattaching a retained fragment to a new activity fails this check.
        Preconditions.checkState(
            wrapper == null || ActivityComponentManager.unwrapContext(wrapper) === activity,
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        )
        initContextWrapper()
        inject()
    }

    override fun inject() {
        // Both onAttach overloads call inject, so this flag makes the second call a no-op.
        if (!injected) {
            injected = true
            // The generated injector has nothing to inject here; only the component type is checked.
            generatedComponent() as LanguageBottomSheetInjector
        }
    }
}
