package com.intellij.ide.codewithme.proxy;

import com.intellij.internal.statistic.eventLog.events.FusInputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The consent panel's usage events, kept as logged: event, field, value and input event. */
final class ConsentUsageCollector {
  static final String ITEM_CLICKED = "item.clicked";
  static final String ITEM_ID = "item_id";
  private static final ConsentUsageCollector INSTANCE = new ConsentUsageCollector();

  record Logged(String event, String field, String value, FusInputEvent input) {
  }

  final List<Logged> logged = new CopyOnWriteArrayList<>();

  static ConsentUsageCollector getInstance(long key) {
    return INSTANCE;
  }

  void log(String event, long key, String field, String value, FusInputEvent input) {
    logged.add(new Logged(event, field, value, input));
  }
}
