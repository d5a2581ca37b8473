package com.jetbrains.hashing.beans;

import java.lang.reflect.Method;

/** A bean property as the describer lists it: name, type and accessors (the key arguments are the callers' own). */
public final class PropertyInfo {
  private final String name;
  private final Class<?> type;
  private final Method readMethod;
  private final Method writeMethod;

  PropertyInfo(String name, long key, Class<?> type, Method readMethod, Method writeMethod) {
    this.name = name;
    this.type = type;
    this.readMethod = readMethod;
    this.writeMethod = writeMethod;
  }

  String getName(long key) {
    return name;
  }

  Method getReadMethod(short keyHigh, short keyMiddle, int keyLow) {
    return readMethod;
  }
}
