package com.intellij.ide.confirm;

import javax.swing.JLabel;

/** The arrow label that expands or folds a section (made through the hidden member access). */
public class ExpandableLabel extends JLabel {
}
