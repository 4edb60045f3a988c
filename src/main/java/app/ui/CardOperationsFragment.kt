package app.ui

import ru.cyvezo.transport.activity.SharedCardInfoViewModel

/** The change-rate screen (the card's type-1 operations) is CardOperationFragment. */
typealias CardOperationsFragment = CardOperationFragment


fun CardOperationFragment.getSharedViewModel(): SharedCardInfoViewModel = requireSharedViewModel()
