package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.createLifetime
import com.jetbrains.rd.ide.model.BackendDaemonStateEnum
import com.jetbrains.rdclient.daemon.components.getBackendDaemon

/**
 * This class listens for global daemon to start on the editor, and remembers the result
 */
class GlobalDaemonWatcher(editor: Editor) {
  var hadGlobalDaemon: Boolean = false
    private set

  private var mySeenGlobal = false

  init {
    // Without backend markup nothing subscribes, so hadGlobalDaemon stays false.
    if (editor.hasBackendMarkup) {
      val backendDaemon = getBackendDaemon(editor)
      // The subscription ends when the editor is disposed.
      backendDaemon.state.advise((editor as EditorImpl).disposable.createLifetime()) {
        when (it) {
          // Any other state clears the seen flag, so UP_TO_DATE reports true only after a global
          // pass.
          BackendDaemonStateEnum.IN_PROGRESS_GLOBAL -> mySeenGlobal = true
          // when we are up to date on global, we remember it
          BackendDaemonStateEnum.UP_TO_DATE -> hadGlobalDaemon = mySeenGlobal
          else -> mySeenGlobal = false
        }
      }
    }
  }
}
