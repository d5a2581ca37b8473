package com.intellij.ide.connection.confirm;

import com.intellij.openapi.ui.Messages;

/** Shows the error a connection request came back with. */
final class MessageWindow {
  private final String message;

  MessageWindow(long key, String message) {
    this.message = message;
  }

  void show() {
    Messages.showErrorDialog(message, "");
  }
}
