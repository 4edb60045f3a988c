package app.ui

import android.text.Editable
import android.text.TextWatcher

/**
 * After every edit to either name field, the fragment's first and last names are pushed to the
 * view model's updateChangedState. Both case branches do the same thing, and the before and after
 * hooks do nothing.
 */
class NameFieldWatcher(val case:Int,private val personalEditFragment: PersonalEditFragment) :
    TextWatcher {
    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        onTextBefore(p0,p1,p2,p3)
    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        when(case){

            0->{
                // Reads both fields, not only the one that changed, so the changed state always
                // reflects the current pair.
                personalEditFragment.viewModel.updateChangedState(
                    personalEditFragment.editFirstName.text.toString(),
                    personalEditFragment.editLastName.text.toString()
                )
            }
            else->{
                personalEditFragment.viewModel.updateChangedState(
                    personalEditFragment.editFirstName.text.toString(),
                    personalEditFragment.editLastName.text.toString()
                )
            }
        }

    }

    private fun onTextBefore(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun afterTextChanged(p0: Editable?) {
        ignoreEditAfter(p0)

    }

    private fun ignoreEditAfter(p0: Editable?) {

    }

    private fun ignoreEditBefore(p0: Editable?) {

    }
}
