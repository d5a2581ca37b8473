// Stand-in for the IDE platform's file helpers (host code, not fetched).
package com.intellij.openapi.vfs

import java.io.File

object VfsUtil {
  @JvmStatic
  fun findFileByIoFile(file: File, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFileByIoFile(file)

  @JvmStatic
  fun virtualToIoFile(file: VirtualFile): File = file.ioFile
}
