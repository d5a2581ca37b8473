package com.jetbrains.thinclient.session

/** What opening a link gave: done, failed, versions that don't match, or a session to run ([ActiveHandler]). */
sealed interface ConnectionResult

/** The link was taken (nothing more to run here). */
object ConnectSucceeded : ConnectionResult

/** The link could not be opened. */
object ConnectFailed : ConnectionResult

/** The host runs another build than this client. */
class VersionMismatch(val clientBuild: String, val hostBuild: String) : ConnectionResult

/** A session to run: [connect] starts it. */
interface ActiveHandler : ConnectionResult {
  val description: String
  suspend fun connect()
}
