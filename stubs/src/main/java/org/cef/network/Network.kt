// Stand-in for the embedded browser's request and response (host code, not fetched): plain holders of the
// url, method, headers and body of a request and of the status, type, headers and error of a response.
package org.cef.network

import org.cef.handler.CefLoadHandler

class CefPostData(val bytes: ByteArray)

open class CefRequest(val url: String, val method: String = "GET", private val headers: Map<String, String> = emptyMap(),
                      val postData: CefPostData? = null) {
  fun getHeaderMap(headerMap: MutableMap<String, String>) { headerMap.putAll(headers) }
  override fun toString() = "$method $url"
}

class CefResponse {
  var error: CefLoadHandler.ErrorCode = CefLoadHandler.ErrorCode.ERR_NONE; private set
  var status: Int = 0; private set
  var statusText: String? = null; private set
  var mimeType: String? = null; private set
  val headers = LinkedHashMap<String, String>()
  fun setError(errorCode: CefLoadHandler.ErrorCode) { error = errorCode }
  fun setStatus(status: Int) { this.status = status }
  fun setStatusText(statusText: String?) { this.statusText = statusText }
  fun setMimeType(mimeType: String?) { this.mimeType = mimeType }
  fun setHeaderMap(headerMap: Map<String, String>) { headers.clear(); headers.putAll(headerMap) }
  fun setHeaderByName(name: String, value: String, overwrite: Boolean) { if (overwrite || name !in headers) headers[name] = value }
}
