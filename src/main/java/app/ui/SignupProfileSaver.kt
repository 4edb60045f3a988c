package app.ui

import android.content.Context
import android.view.inputmethod.InputMethodManager

class SignupProfileSaver(private val fragment: SignupProfileFragment) {
    suspend fun save() {
        val editFirstName = fragment.editFirstName
        // Control characters are stripped in the fields themselves, so the saved names match what
        // is shown.
        editFirstName.setText(fragment.getSignupViewModel().removeControlCharacters(fragment.editFirstName.text.toString()))
        
        val editLastName = fragment.editLastName
        editLastName.setText(fragment.getSignupViewModel().removeControlCharacters(fragment.editLastName.text.toString()))
        
        try {
            // Hiding the keyboard is best effort. With no focused view, the !! throws and the
            // exception is swallowed.
            val mgr = fragment.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            mgr.hideSoftInputFromWindow(fragment.requireActivity().currentFocus!!.windowToken, 0)
        } catch (ignored: Exception) {
        }
        
        fragment.getProfileViewModel().saveProfile(
            fragment.editFirstName.text.toString(),
            fragment.editLastName.text.toString()
        )
        
        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        // The one of an earlier save is removed first, so each state change is handled once.
        fragment.getProfileViewModel().state.removeObservers(fragment.viewLifecycleOwner)
        fragment.getProfileViewModel().state.observe(fragment.viewLifecycleOwner, SignupObserver3(fragment, 8))
    }
}
