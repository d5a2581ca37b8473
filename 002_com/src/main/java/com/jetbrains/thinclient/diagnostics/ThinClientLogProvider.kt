/*
 * Sorts the session log folders under the log root into two labelled groups for a log upload:
 * folders whose fingerprint file shares a value with the fingerprints the diagnostics model
 * reports for the project, and all the others. getAdditionalLogFiles finds the log root through
 * PathManager and asks the model for fingerprints within a time limit. It then scans the
 * subfolders whose names match a pattern and calls hasMatchingFp on each one. The pattern, the
 * group labels and the error message come from decodeString, which rebuilds each text from the
 * companion's tables on first use and caches it.
 */
package com.jetbrains.thinclient.diagnostics

import com.intellij.ide.logsUploader.LogProvider
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.progress.runBlockingCancellable
import com.intellij.openapi.project.Project
import com.jetbrains.codeWithMe.model.codeWithMeDiagnosticsModel
import com.jetbrains.rd.platform.codeWithMe.fingerprint.Fingerprint
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.thinclient.util.ProjectModelRoots
import kotlinx.coroutines.withTimeoutOrNull
import java.nio.file.Path
import kotlin.io.path.name
import kotlin.time.Duration.Companion.seconds

/**
 * Provides logs for the Thin Client.
 * Session log directories are split into the ones that belong to the destination session and all the others.
 */
class ThinClientLogProvider : LogProvider {
  companion object {
    /**
     * Seconds to wait for the model's fingerprints; on timeout the client list is null, so only
     * the name fallback can mark a destination session.
     */
    const val GET_FINGERPRINTS_TIMEOUT = 10
    private val LOG = logger<ThinClientLogProvider>()

    /**
     * XOR values used in init, cycled by character position with a period of seven.
     */
    private val CHUNK_KEYS = intArrayOf(81, 7, 26, 44, 14, 101, 54)

    /**
     * Has 256 entries and is indexed by the low byte of an encoded text's first character, giving
     * the shift that decodeString subtracts from both key bytes.
     */
    private val SUBSTITUTION_TABLE = intArrayOf(
      123, 91, 181, 81, 8, 216, 86, 217, 148, 107, 6, 106, 46, 140, 228, 186,
      121, 254, 85, 146, 158, 222, 15, 137, 118, 130, 246, 174, 177, 245, 238, 78,
      36, 143, 19, 109, 255, 2, 117, 71, 197, 18, 188, 204, 48, 133, 215, 68,
      64, 239, 166, 144, 150, 162, 124, 163, 49, 50, 196, 224, 66, 43, 202, 127,
      169, 147, 212, 182, 17, 170, 179, 29, 41, 172, 27, 152, 189, 92, 34, 33,
      200, 73, 242, 25, 89, 52, 142, 35, 74, 156, 53, 101, 116, 82, 128, 87,
      67, 105, 12, 44, 178, 42, 54, 220, 154, 61, 9, 60, 205, 134, 1, 58,
      21, 88, 103, 208, 192, 231, 244, 31, 113, 207, 70, 203, 99, 62, 96, 214,
      235, 219, 164, 194, 210, 24, 209, 243, 223, 241, 199, 108, 13, 80, 22, 55,
      83, 248, 185, 155, 125, 76, 97, 135, 100, 30, 176, 149, 132, 151, 251, 32,
      171, 59, 23, 38, 95, 168, 145, 165, 69, 240, 175, 72, 90, 195, 247, 37,
      250, 84, 253, 75, 233, 141, 26, 14, 198, 173, 161, 226, 79, 111, 129, 93,
      167, 11, 160, 110, 159, 47, 183, 218, 180, 206, 104, 190, 139, 213, 45, 191,
      56, 112, 16, 114, 229, 120, 20, 40, 153, 28, 234, 187, 237, 249, 131, 3,
      236, 211, 122, 39, 230, 119, 232, 184, 0, 10, 98, 136, 157, 102, 115, 193,
      77, 138, 63, 5, 227, 4, 65, 225, 51, 57, 7, 94, 201, 252, 221, 126
    )

    /**
     * Filled in order by init; decodeString derives its index into this array.
     */
    private val encodedStrings = arrayOfNulls<String>(5)
    /**
     * Parallel cache for encodedStrings; a null slot means that text has not been decoded yet.
     */
    private val decodedStrings = arrayOfNulls<String>(5)

    init {
      var count = 0
      // Each blob holds length-prefixed chunks; the length of the first chunk is given separately
      for ((blob, firstLength, key) in listOf(Triple("", 53, 34), Triple("", 5, 123))) {
        // Starts at -1 so the increment lands on 0 for the first chunk; on later passes it steps
        // over the one-character length prefix.
        var position = -1
        var length = firstLength
        while (true) {
          position++
          val chars = blob.substring(position, position + length).toCharArray()
          var j = 0
          do {
            // Every character is XORed with the blob key and CHUNK_KEYS[j % 7], so position 7
            // reuses the first chunk key.
            chars[j] = (chars[j].code xor (key xor CHUNK_KEYS[j % 7])).toChar()
            j++
          } while (j < chars.size)
          // count is shared by both blobs, so the second blob's chunks take the slots after the
          // first blob's.
          encodedStrings[count++] = String(chars).intern()
          position += length
          if (position >= blob.length) break
          // Position now sits on the prefix character, and its code is the length of the next
          // chunk.
          length = blob[position].code
        }
      }
    }

    // Strings are stored encoded and decoded on first use
    private fun decodeString(id: Int, seed: Int, key: Int): String {
      // Masking with 0xffff keeps the low 16 bits; the result must be below 5, or the array access
      // throws.
      val index = (id xor key xor 0xffffbc44.toInt()) and 0xffff
      if (decodedStrings[index] == null) {
        val chars = encodedStrings[index]!!.toCharArray()
        val shift = SUBSTITUTION_TABLE[chars[0].code and 0xff]
        val mixed = seed xor key
        // Byte values that go negative are wrapped into 0..255; for example, byte 10 with shift 30
        // gives -20 and then 236.
        var low = (mixed and 0xff) - shift
        if (low < 0) low += 256
        var high = ((mixed and 0xffff) ushr 8) - shift
        if (high < 0) high += 256
        for (j in chars.indices) {
          if (j % 2 == 0) {
            chars[j] = (chars[j].code xor low).toChar()
            // The state rotates right by three within eight bits and mixes in the character just
            // decoded, so each output depends on all earlier characters of the same parity.
            low = (((low ushr 3) or (low shl 5)) xor chars[j].code) and 0xff
          } else {
            // Odd positions use the high-byte state, while even ones use the low-byte state.
            chars[j] = (chars[j].code xor high).toChar()
            high = (((high ushr 3) or (high shl 5)) xor chars[j].code) and 0xff
          }
        }
        decodedStrings[index] = String(chars).intern()
      }
      return decodedStrings[index]!!
    }
  }

  override fun getAdditionalLogFiles(project: Project?): List<LogProvider.LogsEntry> {
    // Its low 32 bits, taken via toInt, are the key for every decodeString call in this method.
    val stringKey = 92779667183097L
    val localSessionRegex = Regex(decodeString(216361405, -216366765, stringKey.toInt()))
    val currentSessionDir = PathManager.getLogDir()
    // Set only when the current log directory is itself a session folder; the name fallback below
    // relies on it.
    val selfSessionDir = if (currentSessionDir.name.matches(localSessionRegex)) currentSessionDir else null

    // When the current directory is a session folder, the sessions live in its parent; otherwise
    // it is the root.
    val logSessionsDir =
      if (currentSessionDir.name.matches(localSessionRegex)) currentSessionDir.parent else currentSessionDir

    return try {

      // Fingerprints reported by the diagnostics model
      val clientFingerprints = (if (project == null) null else runBlockingCancellable {
        // A null project or a timeout both leave clientFingerprints null.
        withTimeoutOrNull(GET_FINGERPRINTS_TIMEOUT.seconds) {
          ProjectModelRoots.forProject(project).codeWithMeDiagnosticsModel.getFingerprints.startSuspending(Unit)
        }
      })?.fingerprints

      val destinationSessionFilesPaths = mutableListOf<Path>()
      val otherSessionsFilesPaths = mutableListOf<Path>()

      // Falls back to the whole directory if it can't be listed
      val logsSessionSubDirs = logSessionsDir.toFile().listFiles() ?: return listOf(LogProvider.LogsEntry("", listOf(logSessionsDir)))

      for (sessionDirAsFile in logsSessionSubDirs) {
        if (!sessionDirAsFile.isDirectory) {
          continue
        }

        if (!sessionDirAsFile.name.matches(localSessionRegex)) {
          continue
        }

        val fingerprintFile = sessionDirAsFile.resolve(FingerprintJsonManager.Companion.SESSIONS_JSON)
        // A missing fingerprint file gives an empty list, and hasMatchingFp treats that as no
        // match.
        val hostFingerprints = if (fingerprintFile.exists()) FingerprintJsonManager().getFingerprints(fingerprintFile.toPath(), false) else listOf()

        // The name fallback applies only when no client list was obtained; an empty but non-null
        // list disables it.
        val isDestinationSession = hasMatchingFp(clientFingerprints, hostFingerprints) ||
                (clientFingerprints == null && selfSessionDir != null && sessionDirAsFile.name == selfSessionDir.name)

        if (isDestinationSession) {
          destinationSessionFilesPaths.add(sessionDirAsFile.toPath())
        } else {
          otherSessionsFilesPaths.add(sessionDirAsFile.toPath())
        }
      }

      // The first entry holds the destination folders and the second the rest; both are returned
      // even when empty.
      val sessionsActualFiles = LogProvider.LogsEntry(decodeString(216361407, -216351297, stringKey.toInt()), destinationSessionFilesPaths)
      val sessionsUninterestingFiles = LogProvider.LogsEntry(decodeString(216361406, -216339827, stringKey.toInt()), otherSessionsFilesPaths)
      listOf(sessionsActualFiles, sessionsUninterestingFiles)
    } catch (ex: Exception) {
      // Any exception during the scan is logged and yields an empty list instead of partial
      // groups.
      LOG.error(decodeString(216361401, -216366944, stringKey.toInt()), ex)
      listOf()
    }
  }

  /**
   * Compares each client Fingerprint's fingerprint against the host strings; a null or empty list
   * on either side returns false.
   */
  private fun hasMatchingFp(clientFingerprints: List<Fingerprint>?, hostFingerprints: List<String>?): Boolean {
    if (hostFingerprints.isNullOrEmpty()) return false
    val currentMetaFingerprints = clientFingerprints ?: return false
    if (currentMetaFingerprints.isEmpty()) return false
    return currentMetaFingerprints.any { hostFingerprints.contains(it.fingerprint) }
  }
}
