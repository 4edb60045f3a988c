package app.ui

/** Older name of [ServicesFragment], the parent screen that hosts a service's WebViewFragment. */
typealias BaseWebServiceParentFragment = ServicesFragment
