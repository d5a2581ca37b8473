// Stand-in for the IDE platform's virtual file (host code, not fetched): a file on the local disk.
package com.intellij.openapi.vfs

import java.io.File

open class VirtualFile(val ioFile: File) {
  val name: String get() = ioFile.name
  val nameWithoutExtension: String get() = ioFile.nameWithoutExtension
  val path: String get() = ioFile.absolutePath.replace('\\', '/')
  val isDirectory: Boolean get() = ioFile.isDirectory
  fun exists(): Boolean = ioFile.exists()
  val parent: VirtualFile? get() = ioFile.absoluteFile.parentFile?.let(::VirtualFile)
  val children: Array<VirtualFile> get() = ioFile.listFiles()?.sortedBy { it.name }?.map(::VirtualFile)?.toTypedArray() ?: emptyArray()
  fun contentsToByteArray(): ByteArray = ioFile.readBytes()
  fun findChild(name: String): VirtualFile? = File(ioFile, name).takeIf { it.exists() }?.let(::VirtualFile)

  override fun equals(other: Any?) = other is VirtualFile && other.ioFile.absoluteFile == ioFile.absoluteFile
  override fun hashCode() = ioFile.absoluteFile.hashCode()
  override fun toString() = "file://$path"
}
