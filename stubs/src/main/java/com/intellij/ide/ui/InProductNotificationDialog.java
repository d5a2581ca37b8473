// Stand-in for the IDE's in-product notification dialog (host code, not fetched): shows the dialog of a number and
// time and keeps the answer given.
package com.intellij.ide.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import java.time.Instant;
import javax.swing.JComponent;
import javax.swing.JLabel;

public final class InProductNotificationDialog extends DialogWrapper {
  private final int number;
  private final long time;
  private Boolean accepted;

  public InProductNotificationDialog(Project project, int number, long time) {
    super(project);
    this.number = number;
    this.time = time;
    init();
  }

  /** Off unless the host turns it on (system property {@code ide.in.product.notification.dialog}). */
  public static boolean enabled() {
    return Boolean.getBoolean("ide.in.product.notification.dialog");
  }

  @Override
  protected JComponent createCenterPanel() {
    return new JLabel("#" + number + " " + Instant.ofEpochMilli(time));
  }

  /** Takes the answer the dialog was closed with. */
  public void handleAction() {
    accepted = getExitCode() == OK_EXIT_CODE;
  }

  public Boolean getAccepted() {
    return accepted;
  }
}
