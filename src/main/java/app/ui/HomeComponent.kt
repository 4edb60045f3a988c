package app.ui

/** The home drawer sheet (profile, balance, map, card and info entries). */
typealias HomeComponent = DrawerBottomSheetDialogFragment
