// Stand-in for the IDE platform's data sink and snapshot (host code, not fetched): a provider puts values (or
// suppliers computed on first read) under keys into a sink; a snapshot gives the values a context holds.
package com.intellij.openapi.actionSystem

import com.intellij.ide.IdeView
import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement

interface DataSnapshot {
  operator fun <T> get(key: DataKey<T>): T?
}

interface DataSink {
  operator fun <T> set(key: DataKey<T>, data: T?)
  fun <T> lazy(key: DataKey<T>, data: () -> T?)
}

/** A sink that keeps what it was given; a key set first stays, as with the platform's providers. */
class MapDataSink : DataSink, DataSnapshot {
  private val values = LinkedHashMap<String, () -> Any?>()

  override fun <T> set(key: DataKey<T>, data: T?) { if (data != null) values.putIfAbsent(key.name) { data } }
  override fun <T> lazy(key: DataKey<T>, data: () -> T?) { values.putIfAbsent(key.name, kotlin.lazy { data() }::value) }

  @Suppress("UNCHECKED_CAST")
  override fun <T> get(key: DataKey<T>): T? = values[key.name]?.invoke() as T?

  val keys: Set<String> get() = values.keys
}

/** Snapshot of fixed values. */
class MapDataSnapshot(private val values: Map<DataKey<*>, Any?>) : DataSnapshot {
  @Suppress("UNCHECKED_CAST")
  override fun <T> get(key: DataKey<T>): T? = values[key] as T?
}

interface CopyProvider { fun performCopy(dataContext: DataContext) }
interface CutProvider { fun performCut(dataContext: DataContext) }
interface PasteProvider { fun performPaste(dataContext: DataContext) }
interface DeleteProvider { fun deleteElement(dataContext: DataContext) }

object PlatformCoreDataKeys {
  @JvmField val SELECTED_ITEM: DataKey<Any> = DataKey("selectedItem")
  @JvmField val SELECTED_ITEMS: DataKey<Array<out Any>> = DataKey("selectedItems")
  @JvmField val MODULE: DataKey<Module> = DataKey("module")
}

object PlatformDataKeys {
  @JvmField val COPY_PROVIDER: DataKey<CopyProvider> = DataKey("copyProvider")
  @JvmField val CUT_PROVIDER: DataKey<CutProvider> = DataKey("cutProvider")
  @JvmField val PASTE_PROVIDER: DataKey<PasteProvider> = DataKey("pasteProvider")
  @JvmField val DELETE_ELEMENT_PROVIDER: DataKey<DeleteProvider> = DataKey("deleteElementProvider")
  @JvmField val VIRTUAL_FILE_ARRAY: DataKey<Array<VirtualFile>> = DataKey("virtualFileArray")
}

object LangDataKeys {
  @JvmField val IDE_VIEW: DataKey<IdeView> = DataKey("IDEView")
  @JvmField val PSI_ELEMENT: DataKey<PsiElement> = DataKey("psi.Element")
  @JvmField val PSI_ELEMENT_ARRAY: DataKey<Array<PsiElement>> = DataKey("psi.Element.array")
  @JvmField val PASTE_TARGET_PSI_ELEMENT: DataKey<PsiElement> = DataKey("psi.pasteTargetElement")
  @JvmField val MODULE_CONTEXT: DataKey<Module> = DataKey("context.Module")
  @JvmField val MODULE_CONTEXT_ARRAY: DataKey<Array<Module>> = DataKey("context.Module.Array")
}
