package com.intellij.cwm.plugin.join

import com.intellij.openapi.project.Project
import kotlinx.coroutines.delay

/** The project's current shared session and the join link published for it. */
class BackendJoinLinkManager {
  @Volatile var currentSessionId: String? = null
  @Volatile var joinLinkData: Any? = null

  companion object {
    fun getInstance(project: Project): BackendJoinLinkManager = project.getService(BackendJoinLinkManager::class.java)
  }
}

/** Runs [block], trying again up to [attempts] times in all, waiting 100 ms, then [factor] times longer each time. */
suspend fun <T> withExponentialRetry(factor: Double, attempts: Int, block: suspend () -> T): T {
  var wait = 100.0
  repeat(attempts - 1) {
    try {
      return block()
    }
    catch (e: Exception) {
      delay(wait.toLong())
      wait *= factor
    }
  }
  return block()
}
