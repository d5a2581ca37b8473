package com.jetbrains.U.J;

/** A value set on the event thread and read after it. */
public final class Jm<T> {
  private volatile T value;

  public Jm(T value, short keyHigh, short keyMid, int keyLow) {
    this.value = value;
  }

  public T get() {
    return value;
  }

  public void set(T value) {
    this.value = value;
  }
}
