package app.data

typealias TransactionEntry = androidx.paging.PagingData<Any>
