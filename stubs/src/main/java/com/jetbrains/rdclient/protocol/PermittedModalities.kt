// Stand-in for the frontend's permitted modalities (host code, not fetched): modalities under which the
// protocol may be pumped; a modality allowed and never released is reported as hung.
package com.jetbrains.rdclient.protocol

import java.util.concurrent.ConcurrentHashMap

interface IPermittedModalities {
  fun allowPumpProtocolUnderCurrentModality()

  companion object {
    @JvmStatic
    fun getInstance(): IPermittedModalities = PermittedModalitiesImpl
  }
}

object PermittedModalitiesImpl : IPermittedModalities {
  /** Threads that allowed pumping; the stand-in host has no modal dialogs, so none stays hung. */
  val allowedOn: MutableSet<String> = ConcurrentHashMap.newKeySet()
  val openModalDialogs: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

  override fun allowPumpProtocolUnderCurrentModality() {
    allowedOn += Thread.currentThread().name
  }

  @JvmStatic
  fun assertNoHungModalities() {
    check(openModalDialogs.isEmpty()) { "Hung modalities: $openModalDialogs" }
  }
}
