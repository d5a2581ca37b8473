// Written from its caller (HostLabelDropdown): the status part of the host label, an icon for the kind and the text.
package com.jetbrains.thinclient.unattendedHost.controlCenter.ui

import com.intellij.icons.AllIcons
import com.jetbrains.thinclient.unattendedHost.controlCenter.StatusKind
import javax.swing.JLabel

open class StatusLabel : JLabel() {
  fun updateStatus(kind: StatusKind, status: String) {
    icon = when (kind) {
      StatusKind.OK -> null
      StatusKind.WARNING -> AllIcons.General.Warning
      StatusKind.ERROR -> AllIcons.General.Error
    }
    text = status
  }
}
