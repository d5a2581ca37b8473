package com.jetbrains.rdserver.links

import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.rd.util.reactive.Property

/** The join links over SSH that the host published: for a browser and for the client launcher. */
class SshLinkPublisher {
  val links = Property<Pair<String, String>?>(null)

  fun publishLinks(httpLink: String, gatewayLink: String) {
    links.value = httpLink to gatewayLink
  }

  companion object {
    fun getInstance(): SshLinkPublisher = ApplicationManager.getApplication().getService(SshLinkPublisher::class.java)
  }
}
