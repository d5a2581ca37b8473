// Stand-in for the embedded browser's callbacks (host code, not fetched): the browser hands one to a handler,
// which continues or cancels the request, or answers a query.
package org.cef.callback

interface CefCallback {
  fun Continue()
  fun cancel()
}

interface CefQueryCallback {
  fun success(response: String)
  fun failure(errorCode: Int, errorMessage: String)
}
