package com.jetbrains.thinclient.util

import com.intellij.util.io.DataExternalizer
import com.intellij.util.io.cache.ManagedCache
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import java.io.DataInput
import java.io.DataOutput
import java.nio.ByteBuffer

class LocalRemoteCacheTest {
  /** A cache in a map; byte-array keys are compared by content. */
  private class MapCache<K, V>(private val key: (K) -> Any = { it as Any }) : ManagedCache<K, V> {
    val map = LinkedHashMap<Any, Pair<K, V>>()
    override suspend fun entries() = map.values.toList().asFlow()
    override suspend fun put(key: K, value: V) { map[key(key)] = key to value }
    override suspend fun get(key: K): V? = map[key(key)]?.second
    override suspend fun remove(key: K) { map.remove(key(key)) }
  }

  private object Text : DataExternalizer<String> {
    override fun save(out: DataOutput, value: String) = out.writeUTF(value)
    override fun read(input: DataInput): String = input.readUTF()
  }

  private fun bytes(text: String) = java.io.ByteArrayOutputStream().also { Text.save(java.io.DataOutputStream(it), text) }.toByteArray()

  @Test
  fun copiesMissingRemoteEntriesAndWritesThroughToBoth() = runBlocking {
    val local = MapCache<String, String>()
    val remote = MapCache<ByteArray, ByteArray> { ByteBuffer.wrap(it) }
    local.put("a", "local a")
    remote.put(bytes("a"), bytes("remote a"))
    remote.put(bytes("b"), bytes("remote b"))

    val cache = LocalRemoteCache(local, remote, Text, Text, this)
    yieldUntil { local.map.size == 2 }

    assertEquals(listOf("a" to "local a", "b" to "remote b"), cache.entries().toList())
    cache.put("c", "new c")
    assertArrayEquals(bytes("new c"), remote.get(bytes("c")))
    local.remove("b")
    assertEquals("remote b", cache.get("b"))
    cache.remove("a")
    assertNull(cache.get("a"))
  }

  private suspend fun yieldUntil(done: () -> Boolean) {
    repeat(100) { if (done()) return; kotlinx.coroutines.yield() }
  }
}
