// Stand-in for the remote-development platform's trace scenarios (host code, not fetched): a named set of
// log categories turned to trace level while its registration lives.
package com.jetbrains.rd.platform.diagnostics

import com.jetbrains.rd.util.lifetime.Lifetime
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level
import java.util.logging.Logger

interface LogTraceScenario {
  val name: String
  val categories: List<String>
}

open class LogTraceScenarioBase(vararg categories: String) : LogTraceScenario {
  override val name: String get() = javaClass.simpleName
  override val categories: List<String> = categories.toList()
}

class LogTraceScenariosRegistry {
  val registered = CopyOnWriteArrayList<LogTraceScenario>()

  /** Registers [scenario] until [lifetime] ends; its categories log at FINER meanwhile. */
  fun registerAndSaveScenario(lifetime: Lifetime, scenario: LogTraceScenario) {
    registered += scenario
    val before = scenario.categories.associateWith { Logger.getLogger(it).level }
    scenario.categories.forEach { Logger.getLogger(it).level = Level.FINER }
    lifetime.onTermination {
      registered -= scenario
      before.forEach { (category, level) -> Logger.getLogger(category).level = level }
    }
  }

  companion object {
    private val instance = LogTraceScenariosRegistry()
    @JvmStatic
    fun getInstance(): LogTraceScenariosRegistry = instance

    /** Scenario holders are plain objects on the stand-in host; nothing is to be loaded. */
    @JvmStatic
    fun loadTraceScenarioHolders() {}
  }
}
