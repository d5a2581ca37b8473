// The protocol's model of a notification shown on the client: it expires when the host says so.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.util.reactive.Property

class NewNotificationModel {
  val isExpired = Property(false)
}
