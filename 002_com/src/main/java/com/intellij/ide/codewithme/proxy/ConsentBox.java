package com.intellij.ide.codewithme.proxy;

import com.intellij.ui.components.JBBox;

/** The row of the session items' icons. */
final class ConsentBox extends JBBox {
  ConsentBox(int axis) {
    super(axis);
  }
}
