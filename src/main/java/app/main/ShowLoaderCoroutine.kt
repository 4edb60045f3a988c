/*
 * Marks the profile fragment as loading and makes its loader view visible (0 is View.VISIBLE).
 */
package app.main

class ShowLoaderCoroutine(
    private val fragment: ProfileFragment
) {
    public suspend operator fun invoke() {
        fragment.loadingStarted = true
        fragment.loadView.visibility = 0
    }
}
