package example

import com.intellij.ide.actions.links.ClientStatus
import com.intellij.ide.actions.links.RemoteMessageBus
import com.intellij.ide.confirm.LicenseContext
import java.util.function.BiFunction
import java.util.function.Consumer
import java.util.function.Function

/** Jobs of part 002 (licensing client) whose classes load. */
object LicensingExample {
  /** `licensing-bus key=value...`: publishes each value on the bus of part 002 and prints what the subscribers see. */
  fun bus(pairs: List<String>) {
    val bus = RemoteMessageBus(LicenseContext("example"), 0L)
    val keys = LinkedHashMap<String, ClientStatus<Any?>>()
    fun key(name: String) = keys.getOrPut(name) { ClientStatus(name) }
    val names = pairs.map { it.substringBefore('=') }.distinct()
    names.forEach { name -> bus.subscribe(key(name), 0L, Consumer<Any?> { println("  $name <- $it") }) }
    val first = names.getOrNull(0)
    val second = names.getOrNull(1)
    if (first != null) {
      val length = key("len($first)")
      bus.subscribeMapped(length, key(first), Function<Any?, Any?> { (it as String?)?.length }, 0L)
      bus.subscribe(length, 0L, Consumer<Any?> { println("  len($first) <- $it") })
    }
    if (first != null && second != null) {
      val both = key("$first+$second")
      bus.subscribeCombined(both, 0L, key(first), key(second), BiFunction<Any?, Any?, Any?> { a, b -> "$a+$b" })
      bus.subscribe(both, 0L, Consumer<Any?> { println("  $first+$second <- $it") })
      bus.subscribePaired(key(first), 0L, key(second), Consumer<Any?> { println("  pair($first,$second) <- $it") })
    }
    for (pair in pairs) {
      val name = pair.substringBefore('=')
      val value = pair.substringAfter('=', "")
      println("publish $name=$value")
      bus.publish(key(name), value, 0L)
    }
    println("values:")
    keys.forEach { (name, k) -> println("  $name = ${bus.fetchValue(k, 0L)}") }
  }
}
