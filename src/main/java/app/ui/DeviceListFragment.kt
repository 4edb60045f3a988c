package app.ui

/** The account's devices list (DeviceListFragmentViewModel), named so by the profile tab. */
typealias DeviceListFragment = AppPickerFragment
