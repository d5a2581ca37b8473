package com.intellij.cwm.plugin.common.control

import kotlin.math.absoluteValue

/** The colours that tell session users apart, as buckets. */
object CodeWithMeColors {
  const val COLOR_BUCKETS = 8

  /**
   * The bucket of [userName]'s colour: the one its name hashes to while that one is free, else the first free
   * one, else the hashed one again when all are taken.
   */
  fun calculateColorBucketForUser(userName: String, occupiedBuckets: List<Int>): Int {
    val preferred = userName.hashCode().absoluteValue % COLOR_BUCKETS
    if (preferred !in occupiedBuckets) return preferred
    return (0 until COLOR_BUCKETS).firstOrNull { it !in occupiedBuckets } ?: preferred
  }
}
