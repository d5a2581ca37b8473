// Stand-in for the protocol model of the backend's solution lifecycle (host code, not fetched): the stand-in
// backend is ready for typing and its solution builder is ready once the solution is loaded.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rider.projectView.Solution
import java.util.WeakHashMap

class RiderSolutionLifecycle private constructor(solution: Solution) {
  val isReadyForTyping = Property<Boolean?>(null)
  val solutionBuilderReady = OptProperty<Boolean>()

  init {
    solution.isLoaded.advise(Lifetime.Eternal) { loaded ->
      isReadyForTyping.value = loaded
      solutionBuilderReady.set(loaded == true)
    }
  }

  companion object {
    private val lifecycles = WeakHashMap<Solution, RiderSolutionLifecycle>()
    fun of(solution: Solution): RiderSolutionLifecycle = synchronized(lifecycles) { lifecycles.getOrPut(solution) { RiderSolutionLifecycle(solution) } }
  }
}

val Solution.riderSolutionLifecycle: RiderSolutionLifecycle get() = RiderSolutionLifecycle.of(this)
