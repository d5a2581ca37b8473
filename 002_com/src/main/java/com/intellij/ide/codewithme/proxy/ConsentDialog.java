package com.intellij.ide.codewithme.proxy;

import com.intellij.ide.gdpr.Consent;
import com.intellij.ide.gdpr.ConsentOptions;
import com.intellij.openapi.ui.DialogWrapper;
import javax.swing.JComponent;
import javax.swing.JLabel;

/** Asks for a data-sharing consent: its text; OK accepts it, Cancel declines it (kept in the consent options). */
final class ConsentDialog extends DialogWrapper {
  private final Consent consent;

  ConsentDialog(long key, String versionName, Consent consent) {
    super(true);
    this.consent = consent;
    init();
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel(consent.getText());
  }

  @Override
  public void close(int exitCode, boolean isOk) {
    Consent chosen = new Consent(consent.getId(), consent.getVersion(), consent.getName(), consent.getText(), isOk);
    ConsentOptions.getInstance().getConsents().replaceAll(c -> c.getId().equals(consent.getId()) ? chosen : c);
    super.close(exitCode, isOk);
  }
}
