package app.ui

/** The city picker sheet of the map screens. */
typealias CityPickerDialog = CityBottomSheet
