package com.intellij.ide.connection.confirm;

import com.intellij.ide.confirm.ActionNameResolver;
import javax.swing.JDialog;

/** The connection choice window of a product (filled and read through the hidden member access); its exit code is the button chosen. */
class ConnectWindow extends JDialog {
  final ActionNameResolver resolver;
  int exitCode;

  ConnectWindow(long key, ActionNameResolver resolver) {
    this.resolver = resolver;
  }

  int getExitCode() {
    return exitCode;
  }
}
