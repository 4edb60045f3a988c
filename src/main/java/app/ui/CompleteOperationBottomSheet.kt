package app.ui

/** The sheet that completes a pending card operation. */
typealias CompleteOperationBottomSheet = CompleteOperationBottomSheetDialogFragment
