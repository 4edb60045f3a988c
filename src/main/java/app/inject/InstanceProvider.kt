package app.inject

/** Dagger's provider, as the Hilt view-model map holds its entries. */
typealias InstanceProvider<T> = javax.inject.Provider<T>
