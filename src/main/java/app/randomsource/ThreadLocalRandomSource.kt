/*
 * Backs RandomSource with ThreadLocalRandom.current(), so each calling thread uses its own
 * generator; nextInt2 draws from fromInclusive up to, but excluding, untilExclusive.
 */
package app.randomsource

import app.random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class ThreadLocalRandomSource : RandomSource() {
    override fun getRandom(): Random = ThreadLocalRandom.current()

    override fun nextInt2(fromInclusive: Int, untilExclusive: Int): Int {
        return ThreadLocalRandom.current().nextInt(fromInclusive, untilExclusive)
    }
}
