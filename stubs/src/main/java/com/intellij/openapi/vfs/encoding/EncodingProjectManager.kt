// Stand-in for the IDE platform's project encoding settings (host code, not fetched): a project service
// that keeps whether new UTF-8 files get a byte-order mark.
package com.intellij.openapi.vfs.encoding

import com.intellij.openapi.project.Project

abstract class EncodingProjectManager {
  companion object {
    @JvmStatic
    fun getInstance(project: Project): EncodingProjectManager = project.getService(EncodingProjectManagerImpl::class.java)
  }
}

class EncodingProjectManagerImpl : EncodingProjectManager() {
  enum class BOMForNewUTF8Files { ALWAYS, NEVER, WINDOWS_ONLY }

  @Volatile var bomForNewUtf8Files: BOMForNewUTF8Files = BOMForNewUTF8Files.NEVER
    private set

  fun setBOMForNewUtf8Files(value: BOMForNewUTF8Files) { bomForNewUtf8Files = value }

  fun shouldAddBOMForNewUtf8File(): Boolean = bomForNewUtf8Files == BOMForNewUTF8Files.ALWAYS
}
