/*
 * Sets or clears the empty-theme error text on the fragment's theme input layout, then sets
 * isErrorEnabled to the same flag.
 */
package app.ui

import ru.cyvezo.transport.R

class ThemeErrorUpdateJob(
    private val fragment: ActivityBoundFragmentA,
    private val showError: Boolean,
) { // UI

    suspend fun run() {
        fragment.themeInputLayout.error =
            if (showError) {
                "${fragment.getString(R.string.theme_is_empty)}"
            } else null

        fragment.themeInputLayout.isErrorEnabled = showError
    }
}
