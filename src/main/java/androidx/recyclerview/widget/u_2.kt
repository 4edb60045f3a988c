package androidx.recyclerview.widget

/**
 * DiffUtil.ItemCallback under its short name: a = areItemsTheSame, b = areContentsTheSame.
 */
abstract class u_2<T : Any> : DiffUtil.ItemCallback<T>() {
    abstract fun a(oldItem: T, newItem: T): Boolean
    abstract fun b(oldItem: T, newItem: T): Boolean

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = a(oldItem, newItem)
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = b(oldItem, newItem)
}
