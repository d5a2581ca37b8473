/*
 * Wraps the platform's mod command executor so that commands run on behalf of a guest session are
 * screened before they execute. Both the interactive and the batch entry points work out which
 * client is calling. Only for a guest do they walk the command tree with the check for that mode.
 * A refused tree is replaced as a whole by one shared error command, while host sessions and
 * allowed commands pass through unchanged. The companion object turns integer triples into message
 * and registry keys on first use and caches them, and both the error text and the dialog switch
 * depend on it.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeWithMe.ClientId
import com.intellij.lang.impl.modcommand.ModCommandExecutorImpl
import com.intellij.modcommand.ActionContext
import com.intellij.modcommand.ModChooseAction
import com.intellij.modcommand.ModCommand
import com.intellij.modcommand.ModCommandExecutor
import com.intellij.modcommand.ModCompositeCommand
import com.intellij.modcommand.ModCopyToClipboard
import com.intellij.modcommand.ModCreateFile
import com.intellij.modcommand.ModDeleteFile
import com.intellij.modcommand.ModDisplayMessage
import com.intellij.modcommand.ModEditOptions
import com.intellij.modcommand.ModHighlight
import com.intellij.modcommand.ModMoveFile
import com.intellij.modcommand.ModNavigate
import com.intellij.modcommand.ModNothing
import com.intellij.modcommand.ModOpenUrl
import com.intellij.modcommand.ModShowConflicts
import com.intellij.modcommand.ModStartRename
import com.intellij.modcommand.ModStartTemplate
import com.intellij.modcommand.ModUpdateFileText
import com.intellij.modcommand.ModUpdateReferences
import com.intellij.modcommand.ModUpdateSystemOptions
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.editor.ClientEditorManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.rdserver.SplitBackendBundle

/**
 * Restricts the mod commands a guest session may execute on the backend;
 * a command that is not allowed is replaced with an error command.
 */
internal class RemoteModCommandExecutor : ModCommandExecutorImpl() {
  /**
   * Built once per executor; decodeString can already serve it because the companion object is
   * initialized before any instance exists.
   */
  private val commandIsNotAvailable = ModCommand.error(
    SplitBackendBundle.message(decodeString(-1749360587, -1749357103, 1749370982))
  )
  /**
   * Queries Registry on every access rather than caching, so a change to the switch applies to the
   * next command.
   */
  private val canShowDialog: Boolean
    get() = Registry.`is`(decodeString(150638005, -150649996, -150657564))

  /**
   * When an editor is given, its owning client decides guest status, and a refused command still
   * runs as the error command so the user gets a message.
   */
  override fun executeInteractively(context: ActionContext, command: ModCommand, editor: Editor?) {
    // The guest check comes first, so host commands never trigger the tree walk.
    if (isGuest(editor) && !command.isAvailableForInteractive()) {
      super.executeInteractively(context, commandIsNotAvailable, editor)
      return
    }
    super.executeInteractively(context, command, editor)
  }

  /**
   * Interactive rules: conflict and option-editing dialogs follow the registry switch, system
   * option updates are always refused, and every other listed kind is allowed.
   */
  private fun ModCommand.isAvailableForInteractive(): Boolean {
    // A composite passes only if every child passes, checked recursively and stopping at the first
    // refusal; for example, a composite of ModNavigate and ModUpdateSystemOptions is refused at
    // its second child, and an empty composite passes.
    if (this is ModCompositeCommand) {
      commands().forEach {
        if (!it.isAvailableForInteractive()) {
          return false
        }
      }
      return true
    }
    // Used as an expression with no else branch, so the compiler requires every ModCommand subtype
    // to be listed, and a new subtype must be placed here.
    return when (this) {
      is ModShowConflicts, is ModEditOptions -> canShowDialog
      is ModUpdateSystemOptions -> false
      is ModChooseAction,
      is ModCopyToClipboard,
      is ModOpenUrl,
      is ModCreateFile,
      is ModDeleteFile,
      is ModMoveFile,
      is ModDisplayMessage,
      is ModHighlight,
      is ModNavigate,
      is ModNothing,
      is ModStartRename,
      is ModStartTemplate,
      is ModUpdateFileText,
      is ModUpdateReferences -> true
    }
  }

  /**
   * Batch execution has no editor, so guest status comes from ClientId.current.
   */
  override fun executeInBatch(context: ActionContext, command: ModCommand): ModCommandExecutor.BatchExecutionResult {
    if (isGuest() && !command.isAvailableForBatch()) {
      return super.executeInBatch(context, commandIsNotAvailable)
    }
    return super.executeInBatch(context, command)
  }

  /**
   * Differs from the interactive rules only in allowing ModShowConflicts and ModEditOptions
   * regardless of the registry switch.
   */
  private fun ModCommand.isAvailableForBatch(): Boolean {
    if (this is ModCompositeCommand) {
      commands().forEach {
        if (!it.isAvailableForBatch()) {
          return false
        }
      }
      return true
    }
    return when (this) {
      is ModShowConflicts -> true
      is ModUpdateSystemOptions -> false
      is ModChooseAction,
      is ModCopyToClipboard,
      is ModOpenUrl,
      is ModCreateFile,
      is ModDeleteFile,
      is ModMoveFile,
      is ModDisplayMessage,
      is ModHighlight,
      is ModNavigate,
      is ModNothing,
      is ModStartRename,
      is ModStartTemplate,
      is ModUpdateFileText,
      is ModEditOptions,
      is ModUpdateReferences -> true
    }
  }

  /**
   * A null session counts as not a guest, so callers without a known session are not filtered.
   */
  private fun isGuest(editor: Editor? = null): Boolean {
    val clientId = editor?.let { ClientEditorManager.getClientId(it) } ?: ClientId.current
    val session = ClientSessionsManager.getAppSession(clientId)
    return session?.isGuest == true
  }

  companion object {
    /**
     * Chosen by character position modulo 7 and combined with the block key during unmasking.
     */
    private val CHUNK_MASKS = intArrayOf(21, 104, 72, 96, 116, 19, 94)

    private val SHIFT_TABLE = intArrayOf(
      34, 100, 3, 12, 122, 179, 225, 18, 239, 206,
      116, 112, 99, 243, 155, 227, 135, 94, 119, 249,
      196, 13, 10, 171, 74, 42, 193, 226, 125, 76,
      19, 109, 43, 246, 158, 64, 141, 5, 127, 148,
      252, 16, 184, 65, 157, 245, 167, 46, 194, 121,
      38, 93, 159, 40, 35, 80, 240, 204, 237, 111,
      66, 82, 63, 130, 85, 208, 92, 68, 51, 209,
      115, 7, 222, 126, 189, 251, 120, 54, 45, 78,
      186, 137, 39, 228, 166, 56, 173, 202, 84, 219,
      212, 50, 205, 11, 134, 107, 20, 69, 216, 75,
      95, 91, 114, 236, 182, 181, 138, 118, 31, 154,
      47, 147, 128, 224, 44, 2, 57, 183, 27, 213,
      15, 192, 235, 133, 230, 90, 53, 30, 131, 17,
      177, 71, 33, 247, 96, 152, 187, 162, 32, 67,
      176, 150, 229, 103, 253, 207, 81, 197, 223, 214,
      195, 49, 129, 1, 203, 172, 48, 238, 117, 106,
      180, 220, 139, 26, 174, 175, 201, 29, 143, 88,
      24, 14, 232, 77, 22, 169, 9, 59, 211, 25,
      146, 200, 163, 165, 101, 55, 21, 210, 149, 23,
      79, 217, 132, 97, 62, 215, 98, 254, 190, 72,
      170, 248, 160, 52, 104, 191, 113, 185, 108, 218,
      178, 250, 102, 6, 151, 142, 156, 60, 199, 244,
      198, 36, 83, 58, 37, 161, 86, 233, 234, 140,
      168, 241, 145, 153, 28, 105, 136, 188, 221, 4,
      70, 87, 123, 110, 164, 144, 124, 89, 61, 8,
      41, 242, 73, 255, 231, 0
    )

    /**
     * Eleven slots, filled during class initialization and indexed by the value that decodeString
     * computes.
     */
    private val encodedStrings: Array<String?>
    /**
     * Parallel cache in which a null slot means the string has not been decoded yet.
     */
    private val decodedStrings: Array<String?>

    // Splits the two length-prefixed blocks into chunks and unmasks each chunk.
    init {
      val strings = arrayOfNulls<String>(11)
      var count = 0
      var data = ""
      var chunkLength = 26
      var blockKey = 60
      var pos = -1
      var secondBlock = false
      while (true) {
        // Starting at -1 and stepping before each read puts the first chunk at 0 and makes later
        // chunks skip their length character.
        pos++
        val chunk = data.substring(pos, pos + chunkLength).toCharArray()
        for (j in chunk.indices) {
          // For example, position 8 in the first block uses 60 xor CHUNK_MASKS[1], that is 60 xor
          // 104 = 84.
          chunk[j] = (chunk[j].code xor (blockKey xor CHUNK_MASKS[j % 7])).toChar()
        }
        strings[count++] = String(chunk).intern()
        pos += chunkLength
        // The character after a chunk gives the next chunk's length; once a block runs out, the
        // second block starts with length 19 and key 2, and the loop ends after that block.
        if (pos < data.length) {
          chunkLength = data[pos].code
          continue
        }
        if (secondBlock) {
          break
        }
        secondBlock = true
        data = ""
        chunkLength = 19
        blockKey = 2
        pos = -1
      }
      encodedStrings = strings
      decodedStrings = arrayOfNulls(11)
    }

    // Decodes an encoded string constant on first use and caches the result.
    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      val index = (id xor salt xor 0xffffa853.toInt()) and 0xffff
      decodedStrings[index]?.let { return it }
      val chars = encodedStrings[index]!!.toCharArray()
      // The first encoded character, cut to a byte, picks a shift that is subtracted from both
      // keys.
      val shift = SHIFT_TABLE[chars[0].code and 0xff]
      val mixed = seed xor salt
      // The low byte of seed xor salt keys the even positions and the next byte keys the odd ones,
      // and a negative result wraps into 0..255, so 10 - 30 = -20 becomes 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // Rotates the key right by 3 within 8 bits and mixes in the decoded character, so each
          // output depends on every earlier character of the same parity; for example, key 1
          // rotates to 32.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      // Interned and cached, so later calls return the same instance without decoding again.
      val decoded = String(chars).intern()
      decodedStrings[index] = decoded
      return decoded
    }
  }
}
