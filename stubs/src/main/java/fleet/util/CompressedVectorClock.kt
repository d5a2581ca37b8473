// Stand-in for the fleet kernel's vector clock (host code, not fetched): per replica, the last change it made;
// a clock is reached when every replica is at least that far. Also the coroutine marker that skips causality.
package fleet.util

import kotlinx.serialization.Serializable
import kotlin.coroutines.CoroutineContext

@Serializable
data class CompressedVectorClock(val clock: Map<String, Long>) {
  /** Whether [other] is reached by this clock. */
  fun dominates(other: CompressedVectorClock): Boolean = other.clock.all { (replica, n) -> (clock[replica] ?: 0) >= n }
}

object WithoutCausalityContextElement : CoroutineContext.Element, CoroutineContext.Key<WithoutCausalityContextElement> {
  override val key: CoroutineContext.Key<*> get() = this
}
