package app.ui

/** The language list sheet the settings screen keeps as its navigator. */
typealias LanguageDialog = LanguageBottomSheetFragment
