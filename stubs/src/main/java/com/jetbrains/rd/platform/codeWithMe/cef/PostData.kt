// Stand-in for the split-mode browser helpers (host code, not fetched): the bytes of a request body.
package com.jetbrains.rd.platform.codeWithMe.cef

import org.cef.network.CefPostData

fun CefPostData?.asByteArray(): ByteArray? = this?.bytes
