package com.intellij.ide.codewithme.proxy;

import com.intellij.openapi.ui.DialogWrapper;
import javax.swing.JComponent;

/** The consent dialog of a session: its consent panel, titled with the product version; done closes it with OK. */
final class DialogFactory extends DialogWrapper {
  private final ConsentPanel panel;

  DialogFactory(ClientSession session, ConsentTarget target, long key, String versionName) {
    super(true);
    panel = new ConsentPanel(session, key, () -> close(OK_EXIT_CODE), target, versionName);
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return panel;
  }
}
