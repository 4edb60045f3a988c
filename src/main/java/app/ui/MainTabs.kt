package app.ui

/** Tabs of the help screen: the FAQ list and the support contacts. */
enum class MainTabs { FAQ, SUPPORT }
