package com.intellij.ide.U.F.U;

/** A link option of a licence card: title, icon and text. */
import javax.swing.Icon;

final class JV {
  final String title;
  final Icon icon;
  final String text;

  JV(String title, Icon icon, String text, long key) {
    this.title = title;
    this.icon = icon;
    this.text = text;
  }
}
