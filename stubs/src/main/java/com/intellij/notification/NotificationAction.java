// Stand-in for the IDE's action shown on a notification (host code, not fetched).
package com.intellij.notification;

import com.intellij.openapi.actionSystem.AnAction;

public abstract class NotificationAction extends AnAction {
}
