package com.intellij.ide.U.F.J;

import javax.swing.JPanel;

/** The center panel of a session dialog (made through the hidden member access). */
public class M extends JPanel {
}
