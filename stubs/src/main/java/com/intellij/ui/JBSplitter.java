// Stand-in for the IDE platform's splitter (host code, not fetched): two components side by side.
package com.intellij.ui;

public class JBSplitter extends javax.swing.JSplitPane {
  public JBSplitter(boolean vertical) { super(vertical ? VERTICAL_SPLIT : HORIZONTAL_SPLIT); }
}
