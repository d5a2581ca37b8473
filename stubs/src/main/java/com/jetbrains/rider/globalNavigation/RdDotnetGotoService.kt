// Stand-in for the product frontend's goto service (host code, not fetched): per kind of search, the items the
// backend's index holds (the host fills it); a session bound to its owner asks for the names that match a
// pattern, caches the matching items and hands out those of a name. The stand-in index has no non-project
// items, so "everywhere" finds the same.
package com.jetbrains.rider.globalNavigation

import com.intellij.openapi.Disposable
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.GotoKindEnumKey
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import java.awt.Component
import java.util.concurrent.ConcurrentHashMap
import javax.swing.JLabel
import javax.swing.JList

class RdDotnetGotoService(private val project: Project) {
  private val index = ConcurrentHashMap<GotoKindEnumKey, List<ProtocolNavigationItem>>()
  private val sessions = ConcurrentHashMap<Any, GotoSession>()

  /** The backend's items of [key]'s kind. */
  fun setIndex(key: GotoKindEnumKey, items: List<ProtocolNavigationItem>) {
    index[key] = items
  }

  fun getOrBindGotoSession(owner: Any, key: GotoKindEnumKey): GotoSession = sessions.computeIfAbsent(owner) { GotoSession(key) }

  /** Keeps the session that [key] names bound while [binding] lives; false when none is bound. */
  fun tryProlongSessionByKeyIfCurrentlyBound(binding: Disposable, key: Any): Boolean {
    val session = sessions.values.firstOrNull { it.key == key } ?: return false
    sessions[binding] = session
    Disposer.register(binding, Disposable { sessions.remove(binding) })
    return true
  }

  inner class GotoSession(val key: GotoKindEnumKey) {
    private var cached = emptyList<ProtocolNavigationItem>()

    @Synchronized
    fun requestNamesBlockingAndCacheGotoResults(pattern: String, everywhere: Boolean): List<String> {
      cached = index[key].orEmpty().filter { it.searchItemData.name.contains(pattern, ignoreCase = true) }
      return cached.map { it.searchItemData.name }.distinct()
    }

    @Synchronized
    fun processBoundItemsWithNavItemsCacheLock(project: Project, name: String, consumer: (ProtocolNavigationItem) -> Boolean) {
      for (item in cached.filter { it.searchItemData.name == name }) if (!consumer(item)) return
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RdDotnetGotoService = project.getService(RdDotnetGotoService::class.java)
  }
}

/** Renders a found item: its name and container. */
class RiderSearchEverywhereClassifier {
  fun getListCellRendererComponent(list: JList<*>, value: ProtocolNavigationItem, index: Int, isSelected: Boolean, cellHasFocus: Boolean): Component =
    JLabel(listOfNotNull(value.searchItemData.name, value.searchItemData.containerText).joinToString(" "))
}
