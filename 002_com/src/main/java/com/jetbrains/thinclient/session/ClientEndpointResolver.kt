package com.jetbrains.thinclient.session

import com.jetbrains.thinclient.startup.ClientEndpoint
import java.net.URI

/** The host end a link names (a direct link names it as it is). */
object ClientEndpointResolver {
  fun resolve(link: URI): ClientEndpoint = ClientEndpoint(link)
}
