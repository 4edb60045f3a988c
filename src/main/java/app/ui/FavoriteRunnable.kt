package app.ui

/**
 * The two delayed steps FavoriteStateObserver posts for an operation id: built with the fragment
 * first it opens that operation (the 200 ms step); built with the id first it refreshes the host
 * screen (the 15 s step). Both do nothing once the fragment is no longer added.
 */
class FavoriteRunnable private constructor(
    private val fragment: FastPayFragment2,
    private val operationId: Int,
    private val openOperation: Boolean
) : Runnable {
    constructor(fragment: FastPayFragment2, operationId: Int) : this(fragment, operationId, true)
    constructor(operationId: Int, fragment: FastPayFragment2) : this(fragment, operationId, false)

    override fun run() {
        if (!fragment.isAdded) return
        try {
            if (openOperation) fragment.showOperation(operationId) else fragment.refreshParent()
        } catch (e: Exception) {
        }
    }
}
