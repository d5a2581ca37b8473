// Stand-in for the IDE's notification kinds (host code, not fetched).
package com.intellij.notification;

public enum NotificationType {
  IDE_UPDATE, INFORMATION, WARNING, ERROR
}
