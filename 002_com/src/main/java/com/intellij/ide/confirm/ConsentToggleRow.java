package com.intellij.ide.confirm;

import com.intellij.ide.actions.links.CheckableOption;
import javax.swing.JPanel;

/** The on/off row of one consent option (its switch is wired through the hidden member access). */
public final class ConsentToggleRow extends JPanel {
    private final CheckableOption option;

    public ConsentToggleRow(short keyHigh, CheckableOption option, short keyMiddle, int keyLow) {
        this.option = option;
    }
}
