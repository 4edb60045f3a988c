package androidx.lifecycle

/** MutableLiveData under its short name. */
typealias O_2<T> = MutableLiveData<T>
