// Stand-in for the IDE's reactive framework maps, sets and lists (host code, not fetched): each view
// gets a nested lifetime per entry that ends when the entry is removed or replaced, or the view ends.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.lifetime.isAlive
import java.util.concurrent.CopyOnWriteArrayList

interface IViewableMap<K : Any, V : Any> : Map<K, V> {
  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit)

  /** [view] with each entry as a map entry. */
  fun view(lifetime: Lifetime, handler: (Lifetime, Map.Entry<K, V>) -> Unit) =
    view(lifetime) { entryLifetime: Lifetime, key: K, value: V -> handler(entryLifetime, java.util.AbstractMap.SimpleImmutableEntry(key, value)) }

  /** Each entry put, and each removed or replaced, while [lifetime] lives. */
  fun adviseAddRemove(lifetime: Lifetime, handler: (AddRemove, K, V) -> Unit) =
    view(lifetime) { entryLifetime: Lifetime, key: K, value: V ->
      handler(AddRemove.Add, key, value)
      entryLifetime.onTermination { if (lifetime.isAlive) handler(AddRemove.Remove, key, value) }
    }

  /** A change of [key]: its new value, or null when it was removed. */
  data class Event<K, V>(val key: K, val newValueOpt: V?)
}

open class ViewableMap<K : Any, V : Any> : IViewableMap<K, V> {
  private val map = LinkedHashMap<K, V>()
  private val views = CopyOnWriteArrayList<View>()
  /** Tells each put and remove. */
  val change = Signal<IViewableMap.Event<K, V>>()

  private inner class View(val lifetime: Lifetime, val handler: (Lifetime, K, V) -> Unit) {
    val items = HashMap<K, LifetimeDefinition>()
    fun open(key: K, value: V) {
      val nested = lifetime.createNested()
      items[key] = nested
      handler(nested, key, value)
    }
  }

  override val size: Int get() = map.size
  override val keys: Set<K> get() = map.keys.toSet()
  override val values: Collection<V> get() = map.values.toList()
  override val entries: Set<Map.Entry<K, V>> get() = map.entries.map { java.util.AbstractMap.SimpleImmutableEntry(it) }.toSet()
  override fun isEmpty() = map.isEmpty()
  override fun containsKey(key: K) = map.containsKey(key)
  override fun containsValue(value: V) = map.containsValue(value)
  override fun get(key: K): V? = map[key]

  operator fun set(key: K, value: V) {
    put(key, value)
  }

  fun put(key: K, value: V): V? {
    val old = map.put(key, value)
    if (old == value) return old
    views.forEach { it.items.remove(key)?.terminate(); it.open(key, value) }
    change.fire(IViewableMap.Event(key, value))
    return old
  }

  fun remove(key: K): V? {
    val old = map.remove(key) ?: return null
    views.forEach { it.items.remove(key)?.terminate() }
    change.fire(IViewableMap.Event(key, null))
    return old
  }

  /** Calls [handler] with each entry now, then with each change. */
  fun advise(lifetime: Lifetime, handler: (IViewableMap.Event<K, V>) -> Unit) {
    if (!lifetime.isAlive) return
    change.advise(lifetime, handler)
    map.toList().forEach { (k, v) -> handler(IViewableMap.Event(k, v)) }
  }

  override fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    if (!lifetime.isAlive) return
    val view = View(lifetime, handler)
    views.add(view)
    lifetime.onTermination { views.remove(view); view.items.values.toList().forEach { it.terminate() } }
    map.toList().forEach { (k, v) -> view.open(k, v) }
  }
}

enum class AddRemove { Add, Remove }

interface IViewableSet<T : Any> : Set<T>, ISource<IViewableSet.Event<T>> {
  data class Event<T>(val kind: AddRemove, val value: T)
}

/** A set that tells its additions and removals; [advise] first tells each element already in. */
open class ViewableSet<T : Any> : AbstractMutableSet<T>(), IViewableSet<T> {
  private val set = LinkedHashSet<T>()
  private val changes = Signal<IViewableSet.Event<T>>()

  override val size: Int get() = set.size

  override fun add(element: T): Boolean {
    if (!set.add(element)) return false
    changes.fire(IViewableSet.Event(AddRemove.Add, element))
    return true
  }

  override fun iterator(): MutableIterator<T> = object : MutableIterator<T> {
    private val inner = set.toList().iterator()
    private var last: T? = null
    override fun hasNext() = inner.hasNext()
    override fun next(): T = inner.next().also { last = it }
    override fun remove() {
      val element = last ?: throw IllegalStateException()
      if (set.remove(element)) changes.fire(IViewableSet.Event(AddRemove.Remove, element))
    }
  }

  override fun advise(lifetime: Lifetime, handler: (IViewableSet.Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    set.toList().forEach { handler(IViewableSet.Event(AddRemove.Add, it)) }
    changes.advise(lifetime, handler)
  }

  /** Calls [handler] for each element with a lifetime that ends when the element is removed or [lifetime] ends. */
  fun view(lifetime: Lifetime, handler: (Lifetime, T) -> Unit) {
    val items = HashMap<T, com.jetbrains.rd.util.lifetime.LifetimeDefinition>()
    advise(lifetime) { e ->
      if (e.kind == AddRemove.Add) handler(lifetime.createNested().also { items[e.value] = it }, e.value)
      else items.remove(e.value)?.terminate()
    }
  }
}

/** A list that can be viewed: each element with a lifetime that ends when the element is removed. */
interface IViewableList<T : Any> : List<T> {
  fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit)
}

/** A list whose views get a nested lifetime per element, ended when the element is removed. */
open class ViewableList<T : Any> : AbstractList<T>(), IViewableList<T> {
  private val items = ArrayList<T>()
  private val views = CopyOnWriteArrayList<Pair<Lifetime, (Lifetime, Int, T) -> Unit>>()
  private val itemLifetimes = HashMap<Pair<Int, Any>, MutableList<LifetimeDefinition>>()

  override val size: Int get() = items.size
  override operator fun get(index: Int): T = items[index]
  fun toList(): List<T> = items.toList()

  fun add(element: T) {
    items.add(element)
    views.forEach { (lt, handler) -> open(lt, handler, items.size - 1, element) }
    fire(AddRemove.Add, items.size - 1, element)
  }

  fun remove(element: T): Boolean {
    val index = items.indexOf(element)
    if (index < 0) return false
    removeAt(index)
    return true
  }

  fun removeAt(index: Int): T {
    val element = items.removeAt(index)
    itemLifetimes.remove(index to element)?.forEach { it.terminate() }
    fire(AddRemove.Remove, index, element)
    return element
  }

  fun addAll(elements: Collection<T>): Boolean { elements.forEach { add(it) }; return elements.isNotEmpty() }

  fun clear() { while (items.isNotEmpty()) removeAt(items.size - 1) }

  /** A change of the list: an element added or removed at an index. */
  data class Event<T>(val kind: AddRemove, val index: Int, val value: T)

  private val adviseHandlers = CopyOnWriteArrayList<(Event<T>) -> Unit>()

  /** Calls [handler] after each change while [lifetime] lives. */
  fun advise(lifetime: Lifetime, handler: (Event<T>) -> Unit) {
    if (!lifetime.isAlive) return
    adviseHandlers.add(handler)
    lifetime.onTermination { adviseHandlers.remove(handler) }
  }

  private fun fire(kind: AddRemove, index: Int, element: T) = adviseHandlers.forEach { it(Event(kind, index, element)) }

  override fun view(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit) {
    if (!lifetime.isAlive) return
    views.add(lifetime to handler)
    lifetime.onTermination { views.removeIf { it.second === handler } }
    items.toList().forEachIndexed { index, element -> open(lifetime, handler, index, element) }
  }

  private fun open(lifetime: Lifetime, handler: (Lifetime, Int, T) -> Unit, index: Int, element: T) {
    val nested = lifetime.createNested()
    itemLifetimes.getOrPut(index to element) { ArrayList() }.add(nested)
    handler(nested, index, element)
  }
}

/** Copies each value of this source into [target] while [lifetime] lives. */
fun <T> ISource<T>.flowInto(lifetime: Lifetime, target: IProperty<T>) = advise(lifetime) { target.value = it }

/** Keeps [target] holding [transform] of each entry of this map while [lifetime] lives. */
fun <K : Any, V : Any, R : Any> ViewableMap<K, V>.flowInto(lifetime: Lifetime, target: ViewableMap<K, R>, transform: (V) -> R) =
  view(lifetime) { entryLifetime, key, value ->
    target[key] = transform(value)
    entryLifetime.onTermination { if (this[key] == null) target.remove(key) }
  }
