package app.ui

typealias CardPagerAdapter = CardSheetLauncher
