package app.ui

/** The payment methods sheet, as the home screen names it. */
typealias PayBottomSheetFragment = PaymethodsBottomSheetFragment
