package com.intellij.ide.U.F;

import javax.swing.JPanel;

/** The part of a session dialog's button row that shows its licence model. */
final class p extends JPanel {
    private final com.intellij.ide.U.F.U.d model;

    p(com.intellij.ide.U.F.U.d model, long key) {
        this.model = model;
    }
}
