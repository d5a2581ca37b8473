package com.jetbrains.thinclient.startup

import java.net.URI

/** The host end a thin client connects to. */
data class ClientEndpoint(val uri: URI)
