package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import app.hilt.FragmentContextWrapper
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import dagger.hilt.android.flags.FragmentGetContextFix
import dagger.hilt.android.internal.managers.FragmentComponentManager

/**
 * Injected bottom sheet of the card screens. [maxHeight] caps the sheet height in pixels (0: no
 * cap), [kind] tells the subclasses apart for injection, [expandOnShow] opens the sheet fully
 * expanded.
 */
abstract class BaseBottomSheetDialog(
    val maxHeight: Int,
    val kind: Int,
    var expandOnShow: Boolean
) : BaseBottomSheetDialogFragment() {
    private var componentContext: FragmentContextWrapper? = null
    private var contextFixDisabled = false
    private var injected = false
    private var dragHandle: View? = null
    /** The sheet's content view, set by the subclass when it inflates it. */
    var root: View? = null

    constructor() : this(0, 0, true)

    private fun ensureComponentContext() {
        // Built once; later attaches reuse the same wrapper.
        if (componentContext == null) {
            componentContext = FragmentContextWrapper(super.getContext(), this)
            contextFixDisabled = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext())
        }
    }

    override fun getContext(): Context? {
        if (super.getContext() == null && !contextFixDisabled) return null
        ensureComponentContext()
        return componentContext
    }

    /** Runs once per instance; the sheets have no members to inject, the component is checked. */
    override fun inject() {
        if (!injected) {
            injected = true
            generatedComponent()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ensureComponentContext()
        inject()
    }

    @Suppress("DEPRECATION")
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val wrapper = componentContext
        check(wrapper == null || FragmentComponentManager.findActivity(wrapper) === activity) {
            "onAttach called multiple times with different Context! Hilt Fragments should not be retained."
        }
        ensureComponentContext()
        inject()
    }

    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater {
        val inflater = super.onGetLayoutInflater(savedInstanceState)
        return inflater.cloneInContext(FragmentContextWrapper(inflater, this))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        if (expandOnShow) dialog.setOnShowListener(ExpandOnShowListener())
        if (maxHeight > 0) dialog.behavior.maxHeight = maxHeight
        return dialog
    }

    /** When a field inside [holder] takes focus the sheet expands, so the keyboard does not cover it. */
    fun addTextInputHolder(holder: View) {
        holder.viewTreeObserver.addOnGlobalFocusChangeListener { _, newFocus ->
            var v: View? = newFocus
            while (v != null && v !== holder) v = v.parent as? View
            if (v === holder) {
                (dialog as? BottomSheetDialog)?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
    }

    /** A tap on the handle toggles the sheet between expanded and collapsed. */
    fun setDragHandle(handle: View?) {
        dragHandle = handle
        handle?.setOnClickListener {
            val sheet = (dialog as? BottomSheetDialog)
                ?.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet) ?: return@setOnClickListener
            val behavior = BottomSheetBehavior.from(sheet)
            behavior.state = if (behavior.state == BottomSheetBehavior.STATE_EXPANDED)
                BottomSheetBehavior.STATE_COLLAPSED else BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
