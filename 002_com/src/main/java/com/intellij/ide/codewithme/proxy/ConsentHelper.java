package com.intellij.ide.codewithme.proxy;

import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** The data-sharing consent's check box on the consent panel; the choice is kept when the panel is done. */
final class ConsentHelper extends JPanel {
  private final Consent consent;
  private final JCheckBox checkBox;

  ConsentHelper(long key, Consent consent) {
    this.consent = consent;
    checkBox = new JCheckBox(consent.getName(), consent.isAccepted());
    checkBox.setOpaque(false);
    setOpaque(false);
    add(checkBox);
  }

  void onRuntimeCallbackRun(long key) {
    Consent chosen = new Consent(consent.getId(), consent.getVersion(), consent.getName(), consent.getText(), checkBox.isSelected());
    ConsentOptions.getInstance().getConsents().replaceAll(c -> c.getId().equals(consent.getId()) ? chosen : c);
  }
}
