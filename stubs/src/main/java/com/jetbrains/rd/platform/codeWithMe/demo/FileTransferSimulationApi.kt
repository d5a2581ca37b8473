// Stand-in for the platform's file-transfer simulation endpoint (host code, not fetched): each transfer the frontend
// asks the backend to launch is recorded, in order.
package com.jetbrains.rd.platform.codeWithMe.demo

import java.util.concurrent.CopyOnWriteArrayList

class FileTransferSimulationApi {
  data class Transfer(val frontToBack: Boolean, val fileName: String, val fileSize: Long)

  val launched = CopyOnWriteArrayList<Transfer>()

  suspend fun launchTransfer(frontToBack: Boolean, fileName: String, fileSize: Long) {
    launched += Transfer(frontToBack, fileName, fileSize)
  }

  companion object {
    private val instance = FileTransferSimulationApi()
    fun getInstance(): FileTransferSimulationApi = instance
  }
}
