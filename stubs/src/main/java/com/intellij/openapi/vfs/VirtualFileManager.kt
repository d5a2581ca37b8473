// Stand-in for the IDE platform's virtual file manager (host code, not fetched): local files found by their
// file:// URL.
package com.intellij.openapi.vfs

class VirtualFileManager private constructor() {
  fun findFileByUrl(url: String): VirtualFile? = url.takeIf { it.startsWith("file://") }?.let { LocalFileSystem.getInstance().findFileByPath(it.removePrefix("file://")) }

  companion object {
    private val instance = VirtualFileManager()

    @JvmStatic
    fun getInstance(): VirtualFileManager = instance
  }
}

/** The file's text (UTF-8). */
fun VirtualFile.readText(): String = String(contentsToByteArray(), Charsets.UTF_8)
