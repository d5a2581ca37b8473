package com.intellij.ide.U.J;

/** A licence listener: the text it is registered for and what it is told. */
import java.util.function.Consumer;

public final class o {
  final String text;
  final Consumer<f> listener;

  public o(String text, long key, Consumer<f> listener) {
    this.text = text;
    this.listener = listener;
  }
}
