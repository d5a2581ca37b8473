// Stand-in for the IDE platform's refusal of a settings change (host code, not fetched): a message and a title.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
  private final String title;

  public ConfigurationException(String message, String title) {
    super(message);
    this.title = title;
  }

  public ConfigurationException(String message) {
    this(message, "Cannot Save Settings");
  }

  public String getTitle() { return title; }

  /** The message as HTML text. */
  public String getMessageHtml() { return getMessage(); }
}
