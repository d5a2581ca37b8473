package com.intellij.ide.confirm;

import java.awt.Frame;
import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * A message dialog with option buttons over a frame (shown through the hidden member access); its exit code is the
 * index of the option chosen (-1: none).
 */
final class OptionDialog {
    private final Frame owner;
    private final JOptionPane pane;
    private final String title;
    private final String[] options;

    OptionDialog(long key, Frame owner, String message, String title, String[] options, int defaultOption, Icon icon) {
        this.owner = owner;
        this.title = title;
        this.options = options;
        this.pane = new JOptionPane(message, JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, icon, options,
                                    options[defaultOption]);
    }

    int getExitCode() {
        Object value = pane.getValue();
        for (int i = 0; i < options.length; i++) {
            if (options[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
}
