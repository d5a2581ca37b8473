package com.intellij.ide.actions.links;

/** The value the bus holds for one key. */
public final class RuntimeState<T> {
  final T value;

  public RuntimeState(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }
}
