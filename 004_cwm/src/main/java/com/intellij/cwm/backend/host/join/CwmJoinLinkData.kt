package com.intellij.cwm.backend.host.join

import com.intellij.cwm.backend.common.GuestConnectionListener

/** A published join link, with what listens to the guests that join through it. */
class CwmJoinLinkData(val link: String, val listenerProvider: ListenerProvider?) {
  class ListenerProvider(val listener: GuestConnectionListener?)
}
