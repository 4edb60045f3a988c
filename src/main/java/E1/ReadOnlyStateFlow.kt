package E1

typealias ReadOnlyStateFlow = O_2<Any?>
