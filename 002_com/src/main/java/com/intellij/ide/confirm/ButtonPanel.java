package com.intellij.ide.confirm;

import com.intellij.ide.codewithme.proxy.ClientSession;
import java.awt.FlowLayout;
import javax.swing.JPanel;

/** The consent panel's row of the session's further buttons (filled through the hidden member access). */
public final class ButtonPanel extends JPanel {
  private final ClientSession session;

  public ButtonPanel(ClientSession session, long key) {
    super(new FlowLayout(FlowLayout.LEFT, 0, 0));
    this.session = session;
  }
}
