package app.ui

/** The main (drawer) menu sheet, as the home screen names it. */
typealias MainBottomSheetFragment = DrawerBottomSheetDialogFragment
