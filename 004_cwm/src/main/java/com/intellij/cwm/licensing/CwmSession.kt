package com.intellij.cwm.licensing

import com.intellij.cwm.plugin.options.CodeWithMeSystemSettings
import com.intellij.cwm.plugin.options.LobbyServerConfiguration
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.net.URI
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage

/** The project's shared session on the lobby server: its join link, or the intermediate lobby it goes through. */
class CwmSession(private val project: Project) {
  @Volatile var intermediateLobby: Pair<String, Int>? = null
    private set

  /** Goes through the intermediate lobby on this machine's [port], as [identity]. */
  fun connect(identity: String, port: Int) {
    intermediateLobby = identity to port
  }

  /** A join link for a new session id on the configured public lobby. */
  fun generateUri(): CompletionStage<URI> {
    val settings = ApplicationManager.getApplication().getService(CodeWithMeSystemSettings::class.java)
    val future = CompletableFuture<URI>()
    val config = settings.getCurrentConfig().value
    if (config is LobbyServerConfiguration.Public) future.complete(URI("${config.url.serverURL.trimEnd('/')}/${UUID.randomUUID()}"))
    else future.completeExceptionally(IllegalStateException("no public lobby is configured"))
    return future
  }

  companion object {
    fun getInstance(project: Project): CwmSession = project.getService(CwmSession::class.java)
  }
}
