package app.ui

/** Store (even kind) or creation-extras (odd kind) producer of a lazily resolved owner. */
typealias ViewModelLambda = ProviderLambda
