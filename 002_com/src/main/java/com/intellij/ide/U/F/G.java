package com.intellij.ide.U.F;

/** A licence notification shown in the IDE; its group id is in the hidden string table. */
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;

final class G extends Notification {
  G(short keyHigh, short keyMid, String title, String content, NotificationType type, int keyLow) {
    super(null, title, content, type);
  }
}
