package x9

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * A kotlin.random.Random over the platform's java.util.concurrent.ThreadLocalRandom.
 */
class PlatformRandom : Random() {
    // The upper bitCount bits of a random int, 0 when bitCount is 0.
    override fun nextBits(bitCount: Int): Int =
        ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
