package app.ui

/** The pay method sheet's two-argument callback, named so by the sheets that hold it. */
typealias PaymethodSheetListener = PaymethodActionLambda
