package app.ui

/** The virtual-card name/colour sheet. */
typealias AddCardDialogFragment = VirtualCardBottomSheetFragment
