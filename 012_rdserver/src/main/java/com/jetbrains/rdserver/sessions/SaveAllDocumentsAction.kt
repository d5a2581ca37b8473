/*
 * Lets a suspending caller save all documents through FileDocumentManager.
 */
package com.jetbrains.rdserver.sessions

import com.intellij.openapi.application.edtWriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager

internal class SaveAllDocumentsAction {
  suspend operator fun invoke() {
    // Saving changes documents, so it runs in a write action on the EDT, which edtWriteAction
    // schedules and waits for.
    edtWriteAction {
      saveAllDocuments()
    }
  }

  private fun saveAllDocuments() {
    FileDocumentManager.getInstance().saveAllDocuments()
  }
}
