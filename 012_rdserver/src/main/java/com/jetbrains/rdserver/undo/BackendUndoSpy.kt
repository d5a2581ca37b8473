/*
 * Mirrors the platform's undo-command lifecycle for one project into the patch engines of
 * connected remote client sessions. commandStarted opens an accumulating patch session for each
 * remote session and pushes a start descriptor. undoableActionAdded then pushes an action record
 * naming the affected file ids. commandFinished pushes an update carrying the command name and a
 * group id derived from the platform group object, then a finish item, and closes the session. The
 * non-start paths skip any session whose engine has no current session, so actions and finishes
 * that arrive without an earlier start are dropped for that client.
 */
package com.jetbrains.rdserver.undo

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.command.UndoConfirmationPolicy
import com.intellij.openapi.command.impl.UndoSpy
import com.intellij.openapi.command.impl.UndoableActionType
import com.intellij.openapi.command.undo.DocumentReference
import com.intellij.openapi.command.undo.UndoManager
import com.intellij.openapi.command.undo.UndoableAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.actions.EditorActionUtil
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.util.getApplication
import com.jetbrains.rd.ide.model.ChangeReason
import com.jetbrains.rd.ide.model.RdCmdGroupId
import com.jetbrains.rd.ide.model.RdCmdItem
import com.jetbrains.rd.ide.model.RdDelGroupId
import com.jetbrains.rd.ide.model.RdDocGroupId
import com.jetbrains.rd.ide.model.RdEdtGroupId
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.ide.model.RdIntGroupId
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorFinish
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorStart
import com.jetbrains.rd.ide.model.RdPatchCmdDescriptorUpdate
import com.jetbrains.rd.ide.model.RdPatchItem
import com.jetbrains.rd.ide.model.RdPatchUndoableActionUpdate
import com.jetbrains.rd.ide.model.RdStringGroupId
import com.jetbrains.rd.ide.model.RdTrnspGroupId
import com.jetbrains.rd.ide.model.RdUndoGroupId
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.requests.RdPatchEngine
import com.jetbrains.rd.platform.getOrCreateRdProjectId
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.actions.ActionTimestamp
import com.jetbrains.rdserver.daemon.BackendMarkupSuppressors
import com.jetbrains.rdserver.editors.getTextControlId
import com.jetbrains.rdserver.requests.BackendPatchEngineHost
import com.jetbrains.rdserver.requests.getEngine
import com.jetbrains.rdserver.vfs.bind
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.jetbrains.annotations.ApiStatus

/**
 * Holds no state of its own beyond the project. Each callback first ignores events that belong to
 * a different project.
 */
@ApiStatus.Experimental
class BackendUndoSpy(private val project: Project) : UndoSpy {

  /**
   * Gate for the backend-first undo path. While it returns false, undoRedoPerformed reports
   * nothing and isUndoRedoBackendFirstInProgress answers false, so command events are never held
   * back by a running undo.
   */
  private fun isBackendFirstUndoSupported(): Boolean {
    return false
  }

  override fun commandStarted(project: Project?, undoConfirmationPolicy: UndoConfirmationPolicy) {
    if (this.project != project) return
    // Events raised while the backend itself replays an undo or redo are not echoed back as new
    // commands.
    if (isUndoRedoBackendFirstInProgress()) return
    // A null command name becomes empty, so the concatenated labels never contain the text "null".
    val currentCommandName = CommandProcessor.getInstance().currentCommandName ?: ""
    withStartSession(decryptString(-10795966, -10793665, 31568020409780L.toInt()) + currentCommandName) {
      val projectId = project.getOrCreateRdProjectId()
      // Transparent actions get a transparent group id at start. Otherwise the group stays null
      // here and is only decided at finish by getGroupId.
      val groupId = if (CommandProcessor.getInstance().isUndoTransparentActionInProgress) RdTrnspGroupId() else null
      val startCommandChange = RdCmdItem(RdPatchCmdDescriptorStart(decryptString(-1857050495, 1857038974, 85278432715135L.toInt()) + currentCommandName, groupId, projectId))
      pushChange(it, startCommandChange)
    }
  }


  override fun undoableActionAdded(project: Project?, action: UndoableAction, type: UndoableActionType) {
    if (this.project != project) {
      return
    }
    if (isUndoRedoBackendFirstInProgress()) return

    // Without isStart, only sessions whose engine already has an open session are visited, in
    // practice those opened by commandStarted.
    withSession { session ->
      val fileRefs = action.affectedDocuments?.mapNotNull { affectedDocument ->
        getFileId(session, affectedDocument)
      }?.toList()
      // A null list, meaning the action reports no documents, is still sent. But when documents
      // were listed and none resolved to a file id for this client, nothing is pushed to that
      // session.
      if (fileRefs != null && fileRefs.isEmpty()) return@withSession
      // The action type travels as its toString text, and the project id ties the record to this
      // project.
      val actionChangeDescriptor = RdPatchUndoableActionUpdate(type.toString(), fileRefs, action.isGlobal, project.getOrCreateRdProjectId())
      val recordActionChange = RdCmdItem(actionChangeDescriptor)
      pushChange(session, recordActionChange)
    }
  }

  override fun commandFinished(project: Project?, commandName: String?, commandGroupId: Any?, isTransparent: Boolean) {
    if (this.project != project) return
    if (isUndoRedoBackendFirstInProgress()) return
    val currentCommandName = CommandProcessor.getInstance().currentCommandName
    withCloseSession(decryptString(1484181436, 1484174068, 13729526253133L.toInt()) + currentCommandName) {
      // The update is pushed before the finish item into the same current change scope, so it is
      // recorded inside the command it describes. Its name comes from the commandName parameter,
      // while the close label uses the processor's current name.
      val commandChangeDescriptor = RdPatchCmdDescriptorUpdate(
        decryptString(53872502, -53891056, 70965690748558L.toInt()) + commandName, getGroupId(it, commandGroupId, isTransparent), project.getOrCreateRdProjectId())
      val commandInfoChange = RdCmdItem(commandChangeDescriptor)
      pushChange(it, commandInfoChange)
      val finishCommandChange = RdCmdItem(RdPatchCmdDescriptorFinish(project.getOrCreateRdProjectId()))
      pushChange(it, finishCommandChange)
    }
  }

  /**
   * Reports a finished undo or redo as an empty command whose group id carries the text control
   * and the direction.
   */
  override fun undoRedoPerformed(project: Project?, editor: FileEditor?, isUndo: Boolean) {
    if (this.project != project) return
    if (!isBackendFirstUndoSupported()) return
    // Nothing is reported while the undo manager is processing a request from the frontend.
    if(undoManager().isFrontendRequestProcessing()) return
    val textControlId: TextControlId? = (editor as? TextEditor)?.editor?.let { editor1 ->
      editor1.getTextControlId()
    }
    // A non-text editor, or a text editor without a control id, aborts. A null editor goes on with
    // a null control id.
    if (editor != null && textControlId == null) {
      return
    }

    val projectId = project.getOrCreateRdProjectId()
    // Start and close are paired here. The start pushes both start and finish items at once, and
    // withCloseSession then closes the session for every client that has one open.
    withStartSession(decryptString(567865015, 567867505, 1073173964613L.toInt())) { session ->
      val startCommandChange = RdCmdItem(RdPatchCmdDescriptorStart("", RdUndoGroupId(textControlId, isUndo), projectId))
      pushChange(session, startCommandChange)
      val finishCommandChange = RdCmdItem(RdPatchCmdDescriptorFinish(projectId))
      pushChange(session, finishCommandChange)
    }

    withCloseSession(decryptString(567865014, 567862962, 1073173964613L.toInt())) {
      //nop
    }
  }

  /**
   * A merger flush produces no mirrored change.
   */
  override fun commandMergerFlushed(project: Project?) {
  }

  /**
   * Delegates to BackendUndoManager, which resolves the reference for this particular client
   * session. Null means the document is not known there.
   */
  private fun getFileId(session: ClientAppSession, docRef: DocumentReference): RdFileId? {
    return undoManager().getFileId(session, docRef)
  }

  /**
   * The checks run in order. isTransparent wins over any group object, and identity checks against
   * the edit and delete constants come before the type checks. For example, the String group "x"
   * becomes RdStringGroupId("x"), while a DocCommandGroupId or any unrecognised type yields null.
   */
  private fun getGroupId(
    session: ClientAppSession,
    commandGroupId: Any?,
    isTransparent: Boolean
  ): RdCmdGroupId? {
    return if (isTransparent) {
      RdTrnspGroupId()
    } else if (commandGroupId === EditorActionUtil.EDIT_COMMAND_GROUP) {
      RdEdtGroupId()
    } else if (commandGroupId === EditorActionUtil.DELETE_COMMAND_GROUP) {
      RdDelGroupId()
    } else if (commandGroupId is com.intellij.openapi.editor.actionSystem.DocCommandGroupId) {
      null
    } else if (commandGroupId is String) {
      RdStringGroupId(commandGroupId)
    } else if (commandGroupId is Int) {
      RdIntGroupId(commandGroupId)
    } else if (commandGroupId is Document) {
      getDocumentGroupId(session, commandGroupId)
    } else {
      null
    }
  }

  /**
   * Returns null when the document has no backing file or the file is not bound for this session,
   * so the command then has no group.
   */
  private fun getDocumentGroupId(session: ClientAppSession, document: Document): RdDocGroupId? {
    val virtualFile = FileDocumentManager.getInstance().getFile(document) ?: return null
    val vFileId = virtualFile.bind(session) ?: return null
    return RdDocGroupId(vFileId)
  }

  /**
   * Visits every remote session, including those with no current engine session, because this is
   * where sessions are opened.
   */
  private fun withStartSession(name: String, block: (ClientAppSession) -> Unit) {
    withSession(true) { session ->
      val clientId = session.clientId
      val messageDetails = decryptString(-1129316716, 1129329731, 60736261863278L.toInt()) + name +
                           decryptString(-1129316715, 1129335780, 60736261863278L.toInt()) + clientId
      // UNDISPATCHED runs the body on the caller's thread up to its first suspension. So the
      // accumulating session is opened, and block has pushed its items, before commandStarted
      // returns. Waiting for completion resumes later on the EDT.
      BackendPatchEngineHost.getInstance(session).scope.launch(Dispatchers.EDT + ClientId.coroutineContext(), CoroutineStart.UNDISPATCHED) {
        // Flow state is captured before the work. If flowGuard is non-null afterwards, it is set
        // to the captured value plus one, for example 5 becomes 6, whatever it became in between.
        val uniqueBackendPatchId = BackendUndoManager.flowState()
        val patchEngine = session.getEngine()
        val currentChange = patchEngine.openAccumulatingSession(true, messageDetails, ChangeReason.UNDO_SPY_COMMAND, CommandProcessor.getInstance().currentCommand?.javaClass, session)
        block(session)
        val lt = LifetimeDefinition()
        try {
          // Global markup suppression lasts exactly as long as lt. Terminating it in finally lifts
          // the suppression even if awaiting completion fails or is cancelled.
          BackendMarkupSuppressors.getInstance(session).getGlobalSuppressor().suppress(lt.lifetime, messageDetails)
          currentChange.session.awaitCompleted()
        }
        finally {
          lt.terminate()
        }
        ActionTimestamp.flowGuard()
          ?.let {
            BackendUndoManager.setFlowState(uniqueBackendPatchId + 1)
          }
      }
    }
  }

  /**
   * Runs block first and then closes the engine's current session, for clients that have an open
   * session only.
   */
  private fun withCloseSession(name: String, block: (ClientAppSession) -> Unit) {
    withSession { session ->
      block(session)
      session.getEngine().closeCurrentSession(decryptString(710298736, -710288480, 138602179298708L.toInt()) + name +
                                              decryptString(710298737, 710303112, 138602179298708L.toInt()) + session.clientId)
    }
  }

  /**
   * With isStart true, every remote session is visited. With false, sessions whose engine has no
   * current session are skipped.
   */
  private fun withSession(isStart: Boolean = false, block: (ClientAppSession) -> Unit) {
    ClientSessionsUtil.forEachSession(getApplication(), ClientKind.REMOTE) {
      if (!isStart) {
        val rdPatchEngine = it.getEngine() as RdPatchEngine
        if (rdPatchEngine.currentSession == null) {
          return@forEachSession
        }
      }
      block(it)
    }
  }

  /**
   * Pushes into the engine's current change scope, so callers need an open session for that
   * client.
   */
  private fun pushChange(it: ClientAppSession, recordActionChange: RdPatchItem) {
    it.getEngine().getCurrentChangeScope().pushChange(recordActionChange)
  }

  /**
   * Requires that the project's UndoManager is a BackendUndoManager.
   */
  private fun undoManager(): BackendUndoManager = UndoManager.getInstance(project) as BackendUndoManager

  /**
   * True only when the gate allows it and either an undo or a redo is running.
   */
  private fun isUndoRedoBackendFirstInProgress(): Boolean {
    if (!isBackendFirstUndoSupported()) {
      return false
    }
    if (undoManager().isUndoInProgress) {
      return true
    }
    return undoManager().isRedoInProgress
  }

  companion object {
    /**
     * Seven masks, chosen per character by its index modulo 7 in decodeStringTable.
     */
    private val SEGMENT_MASKS = intArrayOf(2, 11, 6, 125, 76, 112, 80)

    /**
     * A 256-entry table indexed by the low byte of an entry's first character. The value is the
     * shift subtracted from both running keys in decryptString.
     */
    private val DECRYPTION_KEYS = intArrayOf(
      48, 87, 106, 225, 172, 179, 192, 163, 141, 176, 237, 69, 157, 174, 215, 56,
      52, 17, 18, 240, 108, 183, 22, 208, 125, 195, 247, 31, 167, 11, 218, 211,
      95, 162, 93, 0, 23, 92, 36, 68, 140, 231, 115, 222, 30, 89, 121, 142,
      212, 40, 35, 252, 182, 110, 151, 243, 119, 149, 28, 136, 97, 96, 46, 107,
      186, 79, 25, 155, 26, 160, 246, 188, 9, 6, 203, 80, 82, 152, 59, 116,
      16, 205, 158, 91, 15, 63, 135, 34, 178, 137, 214, 190, 235, 104, 244, 113,
      8, 33, 27, 171, 117, 187, 165, 111, 14, 1, 10, 65, 161, 173, 232, 156,
      194, 166, 67, 197, 226, 94, 78, 13, 131, 7, 90, 220, 184, 124, 72, 189,
      164, 227, 181, 32, 148, 253, 123, 206, 51, 229, 233, 177, 196, 255, 180, 204,
      99, 224, 219, 98, 58, 54, 83, 81, 45, 29, 143, 77, 43, 73, 120, 88,
      147, 250, 221, 207, 241, 44, 251, 132, 126, 133, 21, 38, 70, 170, 129, 230,
      201, 254, 223, 101, 53, 76, 85, 216, 66, 245, 55, 112, 199, 103, 175, 200,
      153, 3, 238, 37, 193, 41, 5, 118, 138, 62, 198, 42, 75, 105, 20, 50,
      109, 217, 210, 47, 213, 236, 154, 168, 64, 60, 234, 144, 145, 49, 84, 39,
      249, 2, 24, 57, 71, 130, 242, 86, 239, 209, 61, 74, 191, 228, 248, 146,
      128, 12, 4, 100, 127, 150, 169, 139, 114, 159, 185, 202, 102, 134, 122, 19
    )

    /**
     * Companion initializers run top to bottom. Both tables must therefore be declared before
     * BACKEND_COMMAND_PREFIX, whose initializer calls decryptString.
     */
    private val encryptedStrings: Array<String?> = decodeStringTable()
    /**
     * Twenty cache slots, one per table entry, filled on first use.
     */
    private val decryptedStrings = arrayOfNulls<String>(20)

    private val BACKEND_COMMAND_PREFIX: String = decryptString(190890328, -190891334, 44877922371775L.toInt())

    // Splits the packed blobs into length-prefixed segments and unmasks each of them
    private fun decodeStringTable(): Array<String?> {
      val strings = arrayOfNulls<String>(20)
      var count = 0
      var blob = ""
      var segmentLength = 7
      var key = 10
      var lastBlob = false
      var position = -1
      // Each pass decodes one segment, then reads the next segment's length from the character
      // just after it. When the blob runs out, the loop switches once to a second blob with a new
      // length and key, and returns after that blob is done.
      while (true) {
        position++
        val chars = blob.substring(position, position + segmentLength).toCharArray()
        for (j in chars.indices) {
          // Each character is XORed with key xor the mask at j mod 7. For example, with key 10 at
          // j = 0 the mask is 2, so the character is XORed with 8.
          chars[j] = (chars[j].code xor (key xor SEGMENT_MASKS[j % 7])).toChar()
        }
        strings[count++] = String(chars).intern()
        position += segmentLength
        if (position < blob.length) {
          segmentLength = blob[position].code
        }
        else if (!lastBlob) {
          blob = ""
          segmentLength = 'P'.code
          key = 31
          lastBlob = true
          position = -1
        }
        else {
          return strings
        }
      }
    }

    // Decrypts the table entry selected by the arguments and caches the result
    private fun decryptString(selector: Int, seed: Int, salt: Int): String {
      // The index is the low 16 bits of selector xor salt xor a constant. It must land within the
      // 20 table slots.
      val index = (selector xor salt xor 0xffffc9f4.toInt()) and 0xffff
      // A cache hit returns the earlier interned result without decoding again.
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      val shift = DECRYPTION_KEYS[chars[0].code and 0xff]
      val mixed = seed xor salt
      // The two running keys come from the low byte and the second byte of seed xor salt, each
      // minus the shift, wrapped into 0..255. For example, byte 10 with shift 30 gives -20 + 256 =
      // 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Even positions use evenKey and odd positions use oddKey. After each character, its key is
      // rotated right by 3 within 8 bits and mixed with the decoded character, so each output
      // depends on every earlier character of the same parity.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // The result is interned and cached, so later calls with the same index return the same
      // instance.
      val decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
      return decrypted
    }
  }
}
