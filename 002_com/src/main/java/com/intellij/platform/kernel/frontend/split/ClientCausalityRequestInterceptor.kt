package com.intellij.platform.kernel.frontend.split

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.platform.codeWithMe.patchEngine.PatchEngineSynchronizationData
import com.jetbrains.rdclient.client.getFrontendSessionOrNull
import com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor
import com.jetbrains.rhizomedb.DbContext
import fleet.kernel.Transactor
import fleet.kernel.TimedOutWaitingForClockException
import fleet.kernel.await
import fleet.kernel.db
import fleet.kernel.rebase.getClientClock
import fleet.rpc.client.RpcCausalityTimeout
import fleet.rpc.client.RpcInterceptor
import fleet.rpc.core.RpcMessage
import fleet.util.CompressedVectorClock
import fleet.util.WithoutCausalityContextElement
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlin.coroutines.coroutineContext

/**
 * Links calls on `Frontend` with calls on `Backend`, by sending a snapshot of the entity state on the request side,
 * and waiting for the snapshot to be applied on the backend before applying the result on the frontend side.
 *
 * **Sending a snapshot of the entity state on the request side**
 * is implemented by adding a [RpcInterceptor] that adds
 * entity-related metadata to every outgoing `Frontend` -> `Backend` request.
 * See [ClientCausalityRequestInterceptor.interceptCallRequest].
 *
 * **Waiting for the snapshot to be applied on the backend before applying the result on the frontend side**
 * is implemented by adding a [RpcInterceptor] that handles
 * entity-related metadata after receiving the response from the `Backend` to the request, and before passing RPC result to the callback-side.
 * See [ClientCausalityRequestInterceptor.interceptCallResult].
 */
object ClientCausalityRequestInterceptor : RpcInterceptor {
  private val log: KLogger = KLoggers.logger(ClientCausalityRequestInterceptor::class)

  private val clockSerializer = CompressedVectorClock.serializer().nullable
  private val patchEngineSerializer = PatchEngineSynchronizationData.serializer().nullable

  /**
   * Attaches the vector clock to the call, which then can be handled in [interceptCallResult]
   */
  override suspend fun interceptCallRequest(request: RpcMessage.CallRequest): RpcMessage.CallRequest {
    return request.withClock()
      .withPatchEngine()
  }

  private suspend fun RpcMessage.CallRequest.withClock(): RpcMessage.CallRequest {
    if (coroutineContext[WithoutCausalityContextElement] != null) return this
    if (!DbContext.isBound()) return this
    val clock = getClientClock(db()) ?: return this
    val encodedClockOrNull: JsonElement? = Json.encodeToJsonElement(clockSerializer, clock.compressed())
    val newMeta = meta + (CLIENT_CLOCK_KEY to encodedClockOrNull)
    return this.copy(meta = newMeta)
  }

  private fun RpcMessage.CallRequest.withPatchEngine(): RpcMessage.CallRequest {
    val session = getFrontendSessionOrNull(ApplicationManager.getApplication()) ?: return this
    if (session.isDisposed) return this
    val lastQueuedRequest = FrontendAsyncRequestExecutor.getInstance(session).lastQueuedRequest
    if (lastQueuedRequest == -1L) return this

    val newMeta = meta + (PATCH_ENGINE_KEY to Json.encodeToJsonElement(
      patchEngineSerializer, PatchEngineSynchronizationData(lastQueuedRequest)))

    return this.copy(meta = newMeta)
  }

  /**
   * Waits until the clock stored in [RpcMessage.CallResult.meta] under [SERVER_CLOCK_KEY] is reached
   */
  override suspend fun interceptCallResult(displayName: String, result: RpcMessage.CallResult) {
    try {
      val message = result.meta[SERVER_CLOCK_KEY]
      if (message == null) return
      return (Json.decodeFromJsonElement(clockSerializer, message) ?: return).also { clock ->
        log.trace { "${coroutineContext[Transactor]} waiting for clock $clock" }
      }.await()
    }
    catch (e: TimedOutWaitingForClockException) {
      log.warn(e) { "$displayName timed out" }
      throw RpcCausalityTimeout(displayName, e)
    }
  }
}
