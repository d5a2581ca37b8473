// Stand-in for the IDE's reactive framework lifetimes (host code, not fetched): a lifetime owns
// termination actions and nested lifetimes, and runs them in reverse order when it ends.
package com.jetbrains.rd.util.lifetime

enum class LifetimeStatus { Alive, Terminated }

open class Lifetime internal constructor(private val eternal: Boolean) {
  private val actions = ArrayList<() -> Unit>()

  @Volatile
  var status: LifetimeStatus = LifetimeStatus.Alive
    private set

  /** Runs [action] when this lifetime ends; at once if it has ended already. */
  fun onTermination(action: () -> Unit) {
    val added = synchronized(actions) { if (status == LifetimeStatus.Alive) actions.add(action) else false }
    if (!added) action()
  }

  fun onTermination(closeable: AutoCloseable) = onTermination { closeable.close() }

  /** Adds [action] only while this lifetime is alive; true if added (an ended lifetime runs nothing). */
  fun onTerminationIfAlive(action: () -> Unit): Boolean =
    synchronized(actions) { if (status == LifetimeStatus.Alive) actions.add(action) else false }

  /** Runs [action] only while this lifetime is alive. */
  fun <T> executeIfAlive(action: () -> T): T? = if (status == LifetimeStatus.Alive) action() else null

  /** Runs [opening] and [terminationAction] when this lifetime ends; an ended lifetime throws a cancellation. */
  fun <T> bracketOrThrow(opening: () -> T, terminationAction: () -> Unit): T {
    if (status != LifetimeStatus.Alive) throw kotlinx.coroutines.CancellationException("lifetime ended")
    val result = opening()
    onTermination(terminationAction)
    return result
  }

  /** Runs [opening] if this lifetime is alive and [terminationAction] when it ends; null if already ended. */
  fun <T> bracketIfAlive(opening: () -> T, terminationAction: () -> Unit): T? {
    if (status != LifetimeStatus.Alive) return null
    val result = opening()
    onTermination(terminationAction)
    return result
  }

  /** A coroutine scope cancelled when this lifetime ends. */
  val coroutineScope: kotlinx.coroutines.CoroutineScope by lazy {
    val job = kotlinx.coroutines.SupervisorJob()
    onTermination { job.cancel() }
    kotlinx.coroutines.CoroutineScope(job + kotlinx.coroutines.Dispatchers.Default)
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { nested ->
    onTermination { nested.terminate() }
  }

  fun createNested(atomicAction: (LifetimeDefinition) -> Unit): LifetimeDefinition =
    createNested().also(atomicAction)

  protected fun terminateOwned(): Boolean {
    if (eternal) return false
    val toRun = synchronized(actions) {
      if (status != LifetimeStatus.Alive) return false
      status = LifetimeStatus.Terminated
      actions.reversed().also { actions.clear() }
    }
    toRun.forEach { it() }
    return true
  }

  companion object {
    @JvmField
    val Eternal: Lifetime = Lifetime(true)

    val eternal: Lifetime get() = Eternal

    val Terminated: Lifetime = LifetimeDefinition().also { it.terminate() }

    /** Runs [action] with a lifetime that ends when it returns. */
    fun <T> using(action: (Lifetime) -> T): T = LifetimeDefinition().use { action(it) }
  }
}

class LifetimeDefinition : Lifetime(false), AutoCloseable {
  /** Ends the lifetime (so a definition can be used with use {}). */
  override fun close() { terminate() }

  val lifetime: Lifetime get() = this

  /** Ends this lifetime; false if it had ended already. */
  fun terminate(): Boolean = terminateOwned()

  fun terminate(supportsTerminationUnderExecuting: Boolean): Boolean = terminateOwned()
}

val Lifetime.isAlive: Boolean get() = status == LifetimeStatus.Alive
val Lifetime.isNotAlive: Boolean get() = !isAlive

fun Lifetime.throwIfNotAlive() {
  if (isNotAlive) throw java.util.concurrent.CancellationException("Lifetime is terminated")
}

/** Hands out one lifetime at a time: each [next] ends the previous one. */
class SequentialLifetimes(private val parent: Lifetime) {
  private var current: LifetimeDefinition = LifetimeDefinition().also { it.terminate() }

  fun next(): LifetimeDefinition = synchronized(this) {
    current.terminate()
    parent.createNested().also { current = it }
  }

  fun terminateCurrent() {
    synchronized(this) { current }.terminate()
  }

  fun isTerminated(): Boolean = current.isNotAlive
}
