// Stand-in for the fleet kernel (host code, not fetched): the entity database of this process, whose vector clock
// advances as changes are applied; waiting for a clock ends when the database reaches it, or times out.
package fleet.kernel

import com.jetbrains.rhizomedb.DbContext
import fleet.util.CompressedVectorClock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.CoroutineContext
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

class DB(val replica: String) {
  val clock = MutableStateFlow(CompressedVectorClock(emptyMap()))
  @Volatile var clockWaitTimeout: Duration = 5.seconds

  /** Applies a change made by [replica] numbered [n]. */
  fun apply(replica: String, n: Long) {
    clock.value = CompressedVectorClock(clock.value.clock + (replica to maxOf(n, clock.value.clock[replica] ?: 0)))
  }
}

fun db(): DB = DbContext.bound ?: throw IllegalStateException("no database bound")

class TimedOutWaitingForClockException(clock: CompressedVectorClock) : Exception("clock $clock not reached")

/** Waits until the bound database reaches this clock. */
suspend fun CompressedVectorClock.await() {
  val db = db()
  withTimeoutOrNull(db.clockWaitTimeout) { db.clock.first { it.dominates(this@await) } } ?: throw TimedOutWaitingForClockException(this)
}

/** The coroutine's transaction context. */
class Transactor(val db: DB) : CoroutineContext.Element {
  override val key: CoroutineContext.Key<*> get() = Key
  companion object Key : CoroutineContext.Key<Transactor>
  override fun toString() = "Transactor(${db.replica})"
}
