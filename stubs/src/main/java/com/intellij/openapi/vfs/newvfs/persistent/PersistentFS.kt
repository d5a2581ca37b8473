// Stand-in for the IDE platform's persistent file system (host code, not fetched): the stand-in host
// reads files from disk, so the persisted contents are the cached file texts it was given.
package com.intellij.openapi.vfs.newvfs.persistent

import java.util.concurrent.ConcurrentHashMap

abstract class PersistentFS {
  val persistedContents = ConcurrentHashMap<String, ByteArray>()

  companion object {
    private val instance: PersistentFS = PersistentFSImpl()
    @JvmStatic
    fun getInstance(): PersistentFS = instance
  }
}

class PersistentFSImpl : PersistentFS() {
  fun cleanPersistedContents() = persistedContents.clear()
}
