// Stand-in for the IDE platform's extension points (host code, not fetched): the extensions registered for a
// point, each until its parent disposable is disposed (for parents made by Disposer.newDisposable).
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class ExtensionPoint<T : Any> {
  private val extensions = CopyOnWriteArrayList<T>()
  val extensionList: List<T> get() = extensions.toList()

  fun registerExtension(extension: T, parentDisposable: Disposable) {
    extensions += extension
    Disposer.register(parentDisposable) { extensions -= extension }
  }
}

class ExtensionPointName<T : Any>(val name: String) {
  @Suppress("UNCHECKED_CAST")
  fun getPoint(): ExtensionPoint<T> = points.computeIfAbsent(name) { ExtensionPoint<T>() } as ExtensionPoint<T>
  @get:JvmName("extensionList")
  val extensionList: List<T> get() = getPoint().extensionList

  fun getExtensionList(): List<T> = extensionList

  /** The first extension that [predicate] accepts; one that throws is passed over. */
  fun findFirstSafe(predicate: (T) -> Boolean): T? = extensionList.firstOrNull { runCatching { predicate(it) }.getOrDefault(false) }

  companion object {
    private val points = ConcurrentHashMap<String, ExtensionPoint<*>>()
    @JvmStatic
    fun <T : Any> create(name: String) = ExtensionPointName<T>(name)
  }
}
