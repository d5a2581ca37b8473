// Stand-in for the IDE's notification topic (host code, not fetched): a notification told goes to the manager's list.
package com.intellij.notification;

public interface Notifications {
  final class Bus {
    private Bus() {
    }

    public static void notify(Notification notification) {
      NotificationsManager.getNotificationsManager().add(notification);
    }
  }
}
