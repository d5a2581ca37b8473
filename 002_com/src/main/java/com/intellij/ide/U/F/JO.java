package com.intellij.ide.U.F;

/** An action of a licence notification: its id and text. */
final class JO {
  final String id;
  final String text;

  JO(String id, String text) {
    this.id = id;
    this.text = text;
  }
}
