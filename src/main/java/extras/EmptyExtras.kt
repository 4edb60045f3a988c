package extras

/** Creation extras with no entries. */
typealias EmptyExtras = androidx.lifecycle.viewmodel.CreationExtras.Empty
