package com.intellij.ide.U.F;

/** A licence notification read from the server'\''s XML: kind, content, title, id and actions. */
import java.util.List;

final class JX implements com.intellij.ide.U.J.G {
  final com.intellij.ide.U.J.Um kind;
  final String content;
  final String title;
  final String id;
  final List actions;

  JX(com.intellij.ide.U.J.Um kind, String content, String title, String id, List actions) {
    this.kind = kind;
    this.content = content;
    this.title = title;
    this.id = id;
    this.actions = actions;
  }
}
