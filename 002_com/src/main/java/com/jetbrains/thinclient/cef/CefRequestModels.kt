package com.jetbrains.thinclient.cef

import com.jetbrains.rd.ide.model.RdCefHeader
import com.jetbrains.rd.ide.model.RdCefRequest
import com.jetbrains.rd.platform.codeWithMe.cef.asByteArray
import org.cef.network.CefRequest

/** The browser's request as the protocol sends it to the backend. */
fun CefRequest.toModel(): RdCefRequest =
  RdCefRequest(url, method, HashMap<String, String>().also(::getHeaderMap).map { RdCefHeader(it.key, it.value) }, postData.asByteArray())
