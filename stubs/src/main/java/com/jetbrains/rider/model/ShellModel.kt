// Stand-in for the protocol model of the backend shell (host code, not fetched): per-protocol model whose
// properties keep their values and whose calls the stand-in backend answers from the running JVM.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.IRdBindable
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.ConcurrentHashMap

/** A memory range in bytes the backend is expected to stay in. */
data class ExpectedMemoryUsage(val from: Int, val to: Int)

/** Arguments of a sync impulse: whether to wait for document changes too. */
data class SyncImpulseArgs(val waitForDocuments: Boolean = false)

class RdShellModel(override val protocol: IProtocol) : IRdBindable {
  val persistSolutionCaches = Property(false)
  /** Number of solutions closed on the backend but still held in memory. */
  val zombieSolutions = Property(0)
  val clearStaticCaches = RdCall<Unit, Unit> { staticCachesCleared.value = staticCachesCleared.value + 1 }
  val staticCachesCleared = Property(0)
  /** The used heap of the process that answers (the stand-in backend runs in this JVM). */
  val getTotalMemory = RdCall<ExpectedMemoryUsage, Long> { Runtime.getRuntime().let { it.totalMemory() - it.freeMemory() } }
  val getZombieSolutionCount = RdCall<Int, Int> { zombieSolutions.value }
}

private val shellModels = ConcurrentHashMap<IProtocol, RdShellModel>()

val IProtocol.rdShellModel: RdShellModel get() = shellModels.computeIfAbsent(this) { RdShellModel(it) }

@JvmName("rdShellModelOf")
fun getRdShellModel(protocol: IProtocol): RdShellModel = protocol.rdShellModel

enum class MonitoringStartMode { Disabled, Always, OnDemand }

enum class SolutionAnalysisWarningsMode { ShowAll, ShowNone }
