package com.jetbrains.rdserver.clipboard

import java.net.URLEncoder

/** A client file path as the host takes it in a transfer: URL-encoded (UTF-8). */
fun String.toRemoteFileAddress(): String = URLEncoder.encode(this, Charsets.UTF_8)
