package app.main

internal class IndicatorPostAction(
    private val fragment: PinFragment,
    private val index: Int
) {

    operator fun invoke() {
        try {
            fragment.mIndicatorDots.post(com.google.android.material.sidesheet.b_2(index, 1, fragment))
        } catch (e: Exception) {
        }
    }
}
