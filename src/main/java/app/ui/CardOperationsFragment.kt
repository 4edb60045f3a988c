package app.ui

import ru.cyvezo.transport.activity.SharedCardInfoViewModel

/** The change-rate screen (the card's type-1 operations) is CardOperationFragment. */
typealias CardOperationsFragment = CardOperationFragment

/** Set by the first operation picked, so a second tap cannot navigate twice. */
var CardOperationFragment.initialized: Boolean
    get() = clickHandled
    set(value) {
        clickHandled = value
    }

fun CardOperationFragment.getSharedViewModel(): SharedCardInfoViewModel = requireSharedViewModel()
