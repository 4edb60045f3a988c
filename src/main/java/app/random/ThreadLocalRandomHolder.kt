/*
 * Supplies a Random by reading it from a RandomThreadLocal holder.
 */
package app.random

import java.util.Random

internal class ThreadLocalRandomHolder : RandomSource() {
    private val randomHolder = RandomThreadLocal()

    override fun getRandom(): Random = randomHolder.get()
}
