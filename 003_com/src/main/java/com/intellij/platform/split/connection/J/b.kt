package com.intellij.platform.split.connection.J

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.net.URI

/** The client's connection state, under the short names the thin client's session and link code use. */
class b {
  /**
   * One per client ([J]): the host end it connects to (set with [J] and a URI), the scope its connection work runs in
   * ([J]), whether a session is being traced ([J] with a flag) and whether the current link was used before ([U]).
   */
  class J private constructor() {
    @Volatile var serverUri: URI? = null
      private set
    @Volatile var sessionTraced: Boolean = false
      private set
    @Volatile var linkReused: Boolean = false
      private set
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun J(uri: URI) { serverUri = uri }
    fun J(): CoroutineScope = scope
    fun J(traced: Boolean) { sessionTraced = traced }
    fun U(reused: Boolean) { linkReused = reused }

    companion object {
      private val instance = J()

      @JvmStatic fun J(): J = instance
    }
  }
}
