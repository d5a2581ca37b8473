package com.intellij.ide.settings.panels;

import javax.swing.JPanel;

/** A collapsible section of a settings panel (made through the hidden member access). */
class SectionPanel extends JPanel {
}
