/*
 * Picks the manager implementation. Internal environments get InternalTestToolsManager; otherwise
 * a globally loaded factory is used, or PublicTestToolsManager if none loads.
 */
package com.jetbrains.rider.test.tooling.manager

import com.jetbrains.rider.test.enums.EnvironmentType
import com.jetbrains.rider.test.framework.TestServiceLoader

interface TestToolsManagerFactory {
  companion object {
    fun create(): TestToolsManager {
      if (EnvironmentType.INTERNAL.matchSystem()) {
        return InternalTestToolsManager()
      }

      // Reached only outside the internal environment, so a loaded factory is never consulted
      // there.
      val customFactory = TestServiceLoader.loadGlobalService<TestToolsManagerFactory>()

      return customFactory?.create() ?: PublicTestToolsManager()
    }
  }

  fun create(): TestToolsManager
}
