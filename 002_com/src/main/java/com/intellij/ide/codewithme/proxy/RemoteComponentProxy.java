package com.intellij.ide.codewithme.proxy;

/** The consent request the panel answers: allowed, answered with a text, or closed. */
final class RemoteComponentProxy extends ProxyBase {
  private volatile boolean allowed;
  private volatile String text;

  void allow(long key) {
    allowed = true;
    setSatisfied(true);
  }

  void submitText(long key, String text) {
    this.text = text;
    setSatisfied(true);
  }

  void close(long key) {
    setSatisfied(true);
  }
}
