// The protocol's log collection data, on the stand-in protocol framework: a session's fingerprints, a log archive
// sent as a file, and the client's end that the host asks for the client's logs (none until the client answers).
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.RdCall
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

data class FingerprintsData(val fingerprints: List<String>)

data class LogFileData(val name: String, val uuid: UUID)

class ClientLogsModel {
  /** The client sends its logs as a file and answers with it (the client sets the handler). */
  val getLog = RdCall<Unit, LogFileData?>()
}

private val clientLogsModels = ConcurrentHashMap<IProtocol, ClientLogsModel>()

val IProtocol.clientLogsModel: ClientLogsModel get() = clientLogsModels.computeIfAbsent(this) { ClientLogsModel() }
