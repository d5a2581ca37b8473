// Stand-in for the IDE platform's usage event with two values (host code, not fetched): logged events are kept.
package com.intellij.internal.statistic.eventLog.events

import java.util.concurrent.CopyOnWriteArrayList

class EventId2<T1, T2>(val eventId: String) {
  val logged = CopyOnWriteArrayList<Pair<T1, T2>>()

  fun log(value1: T1, value2: T2) {
    logged += value1 to value2
  }
}
