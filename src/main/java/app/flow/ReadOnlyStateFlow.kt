package app.flow

typealias ReadOnlyStateFlow<T> = E1.O_2<T>
