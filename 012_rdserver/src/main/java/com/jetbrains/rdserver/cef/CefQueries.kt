package com.jetbrains.rdserver.cef

import com.jetbrains.rd.ide.model.RdCefFrame
import com.jetbrains.rd.ide.model.RdCefQueryFailure
import com.jetbrains.rd.ide.model.RdCefQueryResponse
import com.jetbrains.rd.ide.model.RdCefQuerySuccess
import kotlinx.coroutines.CompletableDeferred
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.callback.CefQueryCallback

/** A query given up by the router (handler removed, pending queries cancelled); answered as a failure. */
class OurCancellationException(message: String) : Exception(message)

/** The callback a message-router handler answers a page's query through; the router awaits the answer. */
class CompletableCefQueryCallback(val browser: CefBrowser) : CefQueryCallback {
  private val answer = CompletableDeferred<RdCefQueryResponse>()

  override fun success(response: String) { answer.complete(RdCefQuerySuccess(response)) }
  override fun failure(errorCode: Int, errorMessage: String) { answer.complete(RdCefQueryFailure(errorCode, errorMessage)) }
  fun cancel(message: String) { answer.completeExceptionally(OurCancellationException(message)) }

  suspend fun await(): RdCefQueryResponse = answer.await()
}

/** The frame of the model as the browser's handlers see it. */
fun RdCefFrame?.fromModel(): CefFrame? = this?.let { model ->
  object : CefFrame {
    override val identifier: String get() = model.identifier
    override val name: String? get() = model.name
    override fun toString() = "frame(${model.identifier})"
  }
}
