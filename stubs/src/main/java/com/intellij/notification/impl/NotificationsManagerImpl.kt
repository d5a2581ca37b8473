// Stand-in for the IDE platform's notifications manager (host code, not fetched): the client property that marks a
// notification's balloon content.
package com.intellij.notification.impl

class NotificationsManagerImpl {
  companion object {
    @JvmField val NOTIFICATION_BALLOON_FLAG = Any()
  }
}
