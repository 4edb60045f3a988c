package app.lambdas

/**
 * Shared owner-producer lambda of the screens' view-model delegates; [id] names the screen's lambda.
 * Given another producer it hands on that producer's result (the lazily resolved store owner);
 * given the fragment itself it returns the fragment as its own owner.
 */
class IndexedLambda(
    @JvmField val receiver: Any?,
    @JvmField val id: Int
) : () -> Any? {
    override fun invoke(): Any? =
        if (receiver is Function0<*>) receiver.invoke() else receiver
}
