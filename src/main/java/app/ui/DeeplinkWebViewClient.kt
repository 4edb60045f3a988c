package app.ui

/** The app's web view client (deep links, service links, external links), under the name its screens use. */
typealias DeeplinkWebViewClient = WebPageClient
