package com.intellij.ide.U.J;

/** The source a licence session is made with: it supplies the session's first value. */
import java.util.function.Supplier;

public final class kW {
  private final Supplier<?> source;

  public kW(Supplier<?> source) {
    this.source = source;
  }

  public Object get() {
    return source.get();
  }
}
