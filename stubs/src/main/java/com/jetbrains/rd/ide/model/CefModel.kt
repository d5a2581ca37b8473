// Stand-in for the protocol model of the embedded browser (host code, not fetched): a browser's resource
// requests and page queries go to the other side as calls; answers are plain values.
package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.RdCall

class RdCefFrame(val identifier: String, val name: String?, val url: String?)

class RdCefHeader(val name: String, val value: String)

class RdCefRequest(val url: String, val method: String, val headers: List<RdCefHeader>, val postData: ByteArray?) {
  override fun toString() = "$method $url"
}

class RdCefResourceRequest(val request: RdCefRequest, val frame: RdCefFrame?)

class RdCefResponse(
  val errorCode: Int, val status: Int, val statusText: String?, val mimeType: String?, val headers: List<RdCefHeader>,
  val length: Int, val redirectUrl: String?, val nextDataChunk: RdCall<Int, ByteArray>,
) {
  override fun toString() = "RdCefResponse(status=$status, mimeType=$mimeType, length=$length)"
}

class RdCefBrowser(val resourceRequest: RdCall<RdCefResourceRequest, RdCefResponse>)

class RdCefQuery(val queryId: Long, val request: String, val persistent: Boolean, val frame: RdCefFrame?)

sealed class RdCefQueryResponse
class RdCefQuerySuccess(val response: String) : RdCefQueryResponse() { override fun toString() = "success($response)" }
class RdCefQueryFailure(val errorCode: Int, val errorMessage: String?) : RdCefQueryResponse() {
  override fun toString() = "failure($errorCode, $errorMessage)"
}
