// Stand-in for the fleet kernel's rebase clock (host code, not fetched): the client's clock, as its database knows it.
package fleet.kernel.rebase

import fleet.kernel.DB
import fleet.util.CompressedVectorClock

class VectorClock(private val value: CompressedVectorClock) {
  fun compressed(): CompressedVectorClock = value
}

/** Null while the client made no change. */
fun getClientClock(db: DB): VectorClock? = db.clock.value.takeIf { it.clock.isNotEmpty() }?.let(::VectorClock)
