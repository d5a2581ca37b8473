package com.intellij.ide.U.w;

/** The text the session's product descriptor hands the default licence messages. */
public class w {
  private final String text;

  public w(long key, String text) {
    this.text = text;
  }
}
