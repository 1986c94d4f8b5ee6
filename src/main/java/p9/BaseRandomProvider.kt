package p9

import kotlin.random.Random

/**
 * Gives the random generator; subclasses pick another one where the platform offers it.
 */
open class BaseRandomProvider {
    open fun defaultRandom(): Random = Random.Default
}
