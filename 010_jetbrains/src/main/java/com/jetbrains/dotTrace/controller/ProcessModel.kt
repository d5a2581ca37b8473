package com.jetbrains.dotTrace.controller

import com.jetbrains.rider.model.RdControllerProcessStatus

/** A process in the profiler's process list: what the list shows of it. */
data class ProcessModel(
  val name: String,
  val pid: Int,
  val rdStatus: RdControllerProcessStatus,
  val isProfiling: Boolean,
  val isAlive: Boolean,
  val critical: Boolean = false,
  val message: String = "",
)
