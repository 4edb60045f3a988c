package app.common

import androidx.lifecycle.ViewModelStoreOwner

/** Owner producer of a fragment's view models: hands on the store owner the wrapped source gives. */
class IndexedLambda(private val source: () -> Any) : () -> ViewModelStoreOwner {
    override fun invoke(): ViewModelStoreOwner = source() as ViewModelStoreOwner
}
