package app.ui

/** The month picker's listener, named so by the trips screen. */
typealias MonthChoiceListener = MonthSelectedListener
