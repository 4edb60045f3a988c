package app.threads

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory as LibraryHiltViewModelFactory

/** Creation-extras keys of Hilt view models; the key is the library's, so withCreationCallback fills it. */
object HiltViewModelKeys {
    @JvmField
    val CREATION_CALLBACK_KEY: CreationExtras.Key<Function1<Any, ViewModel>> = LibraryHiltViewModelFactory.CREATION_CALLBACK_KEY
}
