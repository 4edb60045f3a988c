package app.ui

/** The pay method picker sheet, named so by the purchase screen and its listeners. */
typealias PaymethodBottomSheetDialog = PaymethodsBottomSheetFragment
