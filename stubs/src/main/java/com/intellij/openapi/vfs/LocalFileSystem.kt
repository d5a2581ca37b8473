// Stand-in for the IDE platform's local file system (host code, not fetched): finds files on disk.
package com.intellij.openapi.vfs

import java.io.File

class LocalFileSystem private constructor() {
  fun findFileByIoFile(file: File): VirtualFile? = file.takeIf { it.exists() }?.let(::VirtualFile)
  fun refreshAndFindFileByIoFile(file: File): VirtualFile? = findFileByIoFile(file)
  fun findFileByPath(path: String): VirtualFile? = findFileByIoFile(File(path))

  /** Files are read from disk when asked, so a refresh only counts. */
  @Volatile var refreshes: Int = 0
    private set

  fun refresh(asynchronous: Boolean) { refreshes++ }

  fun refreshFiles(files: Iterable<VirtualFile>, async: Boolean, recursive: Boolean, onFinish: Runnable?) {
    refreshes++
    onFinish?.run()
  }

  companion object {
    private val instance = LocalFileSystem()
    @JvmStatic
    fun getInstance(): LocalFileSystem = instance
  }
}
