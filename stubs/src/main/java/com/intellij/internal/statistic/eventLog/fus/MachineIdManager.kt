// Stand-in for the IDE platform's anonymized machine id (host code, not fetched): the system's machine id
// (/etc/machine-id, else the host name) hashed with the purpose, so that each purpose gets its own id.
package com.intellij.internal.statistic.eventLog.fus

import com.intellij.util.io.DigestUtil
import java.nio.file.Files
import java.nio.file.Path

object MachineIdManager {
  fun getAnonymizedMachineId(purpose: String): String? {
    val machineId = runCatching { Files.readString(Path.of("/etc/machine-id")).trim() }.getOrNull()?.takeIf { it.isNotEmpty() }
      ?: runCatching { java.net.InetAddress.getLocalHost().hostName }.getOrNull()
      ?: return null
    return DigestUtil.sha256Hex(purpose + machineId)
  }
}
