package app.ui

/** Receives the choice made in the month picker sheet. */
interface MonthSelectedListener {
    /** The sheet was closed without a choice. */
    fun onCancel()

    /** [month] was picked: a number of months back, or 0 for the default period. */
    fun onChange(month: Int?)
}
