package com.intellij.ide.U.F;

/** A licence refresh: what is told of a refresh event and what expires the notification. */
import java.util.function.Consumer;

final class Jq {
  final Consumer onRefreshEvent;
  final Runnable expire;

  Jq(Consumer onRefreshEvent, Runnable expire) {
    this.onRefreshEvent = onRefreshEvent;
    this.expire = expire;
  }
}
