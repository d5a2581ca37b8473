// Stand-in for the backend's managed caches as the frontend reaches them (host code, not fetched): named caches
// of byte keys and values, kept in memory; a cache is made on first use and hands its entries on creation.
package com.intellij.platform.managed.cache

import com.intellij.platform.project.ProjectId
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import java.nio.ByteBuffer
import java.util.concurrent.ConcurrentHashMap

data class CacheId(val name: String, val projectId: ProjectId)

data class RemoteManagedCacheBuildParams(val serDeVersion: Int)

class RemoteManagedCacheApi private constructor() {
  private val caches = ConcurrentHashMap<CacheId, ConcurrentHashMap<ByteBuffer, ByteArray>>()
  private val versions = ConcurrentHashMap<CacheId, Int>()

  private fun cache(id: CacheId) = caches.computeIfAbsent(id) { ConcurrentHashMap() }

  /** Makes the cache (emptied when its serializer version changed) and gives its entries. */
  suspend fun createCacheAndProvideEntries(id: CacheId, params: RemoteManagedCacheBuildParams): Flow<Pair<ByteArray, ByteArray>> {
    if (versions.put(id, params.serDeVersion).let { it != null && it != params.serDeVersion }) cache(id).clear()
    return cache(id).entries.map { it.key.array().copyOf() to it.value }.asFlow()
  }

  /** Stores [value] under [key]; null removes the key. */
  suspend fun put(id: CacheId, key: ByteArray, value: ByteArray?) {
    if (value == null) cache(id).remove(ByteBuffer.wrap(key.copyOf())) else cache(id)[ByteBuffer.wrap(key.copyOf())] = value
  }

  suspend fun get(id: CacheId, key: ByteArray): ByteArray? = cache(id)[ByteBuffer.wrap(key)]

  companion object {
    private val instance = RemoteManagedCacheApi()

    @JvmStatic
    fun getInstance(): RemoteManagedCacheApi = instance
  }
}
