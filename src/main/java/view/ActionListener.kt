package view

/** Notified when an action is triggered. */
fun interface ActionListener {
    fun onAction()
}
