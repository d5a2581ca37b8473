package com.intellij.ide.settings.sharing.panels;

import javax.swing.JPanel;

/** The panel the sharing options sit in (its header is made through the hidden member access). */
class ParticipantPanel extends JPanel {
}
