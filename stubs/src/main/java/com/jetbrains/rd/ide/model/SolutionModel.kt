// Stand-in for the protocol's solution model (host code, not fetched): whether the backend holds a solution.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.reactive.Property
import java.util.concurrent.ConcurrentHashMap

class SolutionModel(val protocol: IProtocol) {
  val hasBackedSolution = Property<Boolean?>(false)
}

private val solutionModels = ConcurrentHashMap<IProtocol, SolutionModel>()

val IProtocol.solutionModel: SolutionModel get() = solutionModels.computeIfAbsent(this) { SolutionModel(it) }
