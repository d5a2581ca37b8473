package com.intellij.ide.confirm;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.Icon;
import javax.swing.JLabel;

/** The arrow label that expands or folds a section when clicked. */
public class ExpandableLabel extends JLabel {
    ExpandableLabel(String text, Icon icon) {
        super(text, icon, LEADING);
    }

    /** A label with [text] and [icon] that runs [onClick] when clicked (the key parts are the caller's obfuscation key). */
    public static ExpandableLabel createExpandableLabel(String text, Icon icon, short keyHigh, Runnable onClick, short keyMiddle,
                                                        int keyLow) {
        ExpandableLabel label = new ExpandableLabel(text, icon);
        label.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                onClick.run();
            }
        });
        return label;
    }
}
