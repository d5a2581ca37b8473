/*
 * Builds a diagnostic zip of the IDE logs, optionally pulling a log archive from every other
 * remote client session, and sends it to a requesting client session. getLogsFromBackend drives
 * the flow: it asks for consent through askForLogCollection, builds the archive through
 * collectLogsBackend, then hands it to FileTransmissionService. collectLogsBackend fetches client
 * logs concurrently through collectClientLogs and getLogsFromClient, then merges them with
 * archiveUserLogs. Every literal the code needs is kept in packed form in two tables and decoded
 * on first use through decryptString or LogCollectionDialogStrings.decrypt, each keyed by an id, a
 * key and a per-function seed.
 */
package com.jetbrains.rdserver.diagnostics

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.asContextElement
import com.intellij.ide.IdeBundle
import com.intellij.idea.AppMode
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.application.writeIntentReadAction
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.client.ClientKind
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.openapi.client.ClientSessionsUtil
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.io.FileUtil
import com.intellij.platform.ide.progress.withBackgroundProgress
import com.intellij.platform.util.coroutines.mapConcurrent
import com.intellij.platform.util.progress.indeterminateStep
import com.intellij.platform.util.progress.reportProgress
import com.intellij.remoteDev.util.addAllFromZip
import com.intellij.util.application
import com.intellij.util.io.Compressor
import com.intellij.util.text.UniqueNameGenerator
import com.jetbrains.codeWithMe.model.FingerprintsData
import com.jetbrains.codeWithMe.model.LogFileData
import com.jetbrains.rd.ide.model.FileTransmissionRequest
import com.jetbrains.rd.ide.model.RdProjectId
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.platform.codeWithMe.diagnostics.FileTransmissionService
import com.jetbrains.rd.platform.codeWithMe.diagnostics.LogTransmissionException
import com.jetbrains.rd.platform.codeWithMe.diagnostics.deleteTempDirectory
import com.jetbrains.rd.platform.codeWithMe.fingerprint.FingerprintJsonManager
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rdserver.SplitBackendBundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * Holds 24 packed entries, built once when the file's statics load. The lambda supplies a
 * per-column mask for j % 7, so it only ever sees 0..6, and the else branch serves column 6.
 */
private val encryptedStrings: Array<String?> = unpackStrings(24, "", '"', 40, "", ' ', 38) {
  when (it) {
    0 -> 13
    1 -> 52
    2 -> 21
    3 -> 63
    4 -> 107
    5 -> 5
    else -> 48
  }
}
/**
 * Decode cache, one slot per entry of encryptedStrings, so both arrays must keep the same length
 * of 24.
 */
private val decryptedStrings: Array<String?> = arrayOfNulls(24)

@Suppress("HardCodedStringLiteral")
private val logger = Logger.getInstance(BackendDiagnosticsHost::class.java)

/**
 * First collects client logs under a cancellable progress if asked, then creates a temp zip named
 * from a mode-dependent prefix, a separator and a timestamp. It then fills the zip under a
 * non-cancellable progress. The caller owns the returned file and must remove it.
 */
suspend fun collectLogsBackend(project: Project?, collectClientLogs: Boolean): File {
  // Long.toInt keeps only the low 32 bits. Every decryptString call in this function XORs with
  // this seed, so changing it changes which slot and key each call resolves.
  val seed = 101601912602416L.toInt()
  val clientLogs = if (collectClientLogs) {
    // (-23165).toChar().code is 42371, because toChar keeps the low 16 bits, so the id passed here
    // is 166196760 + 42371.
    withProgress(project, IdeBundle.message(decryptString(166196760 + (-23165).toChar().code, -166196760 + -(-10428).toChar().code, seed)), cancellable = true) {
      collectClientLogs()
    }
  } else {
    emptyList()
  }

  val logsPrefix = if (AppMode.isRemoteDevHost()) decryptString(166196760 + (-23167).toChar().code, 166196760 + (-8470).toChar().code, seed)
  else decryptString(166196760 + (-23168).toChar().code, -166196760 + -(-4097).toChar().code, seed)
  val date = SimpleDateFormat(decryptString(166196760 + (-23161).toChar().code, -166196760 + -(-5242).toChar().code, seed)).format(Date())

  // The third argument asks FileUtil to delete the file on JVM exit, in case the normal cleanup
  // never runs.
  val archiveFile = FileUtil.createTempFile(logsPrefix + decryptString(166196760 + (-23162).toChar().code, -166196760 + -(-28735).toChar().code, seed) + date,
                                            decryptString(166196760 + (-23163).toChar().code, -166196760 + -(-11630).toChar().code, seed), true)

  val indicatorText = IdeBundle.message(decryptString(166196760 + (-23173).toChar().code, -166196760 + -(-22671).toChar().code, seed))
  // Not cancellable, so the user cannot stop it halfway through writing the zip. Compressor.use
  // closes the archive even if archiveUserLogs throws.
  withProgress(project, indicatorText, cancellable = false) {
    // Zip writing is blocking file I/O, so it runs on the IO dispatcher.
    withContext(Dispatchers.IO) {
      Compressor.Zip(archiveFile).use { compressor ->
        archiveUserLogs(clientLogs, UniqueNameGenerator(), compressor)
      }
    }
  }

  return archiveFile
}

/**
 * With a project the action runs under a visible background progress. With null it runs in a plain
 * coroutineScope and no indicator is shown.
 */
private suspend fun <T> withProgress(project: Project?,
                                     title: String,
                                     cancellable: Boolean,
                                     action: suspend CoroutineScope.() -> T): T {
  return if (project != null) withBackgroundProgress(project, title, cancellable, action)
  else coroutineScope(action)
}

/**
 * Each triple is an archive file, a session name and an error message. The file or the message may
 * be null, and either, both or neither may be set. Files are copied into the zip under a
 * per-session folder, and messages are logged as errors.
 */
internal fun archiveUserLogs(clientLogs: List<Triple<File?, String, String?>>,
                             prefixGenerator: UniqueNameGenerator,
                             compressor: Compressor.Zip) {
  val seed = 29096816875373L.toInt()
  for ((file, sessionName, errorMessage) in clientLogs) {
    // UniqueNameGenerator gives each prefix a distinct name, so two sessions whose sanitized names
    // collide do not overwrite each other's entries.
    val logsPrefix = prefixGenerator.generateUniqueName(FileUtil.sanitizeFileName(sessionName))
    if (file != null) {
      compressor.addAllFromZip(file.toPath(), logsPrefix)
      // Runs only after addAllFromZip has copied the contents, because deleting first would lose
      // the client's logs.
      file.toPath().deleteTempDirectory()
    }
    if (errorMessage != null) {
      logger.error(decryptString(-1586602350 - -(-10954).toChar().code, -1586602350 - -(-11315).toChar().code, seed) + sessionName +
                   decryptString(-1586602350 - -(-10953).toChar().code, 1586602350 - (-17020).toChar().code, seed) + errorMessage)
    }
  }
}

/**
 * Reads the fingerprint JSON from the project fingerprint path and wraps the result in
 * FingerprintsData.
 */
fun getFingerprints(): FingerprintsData {
  val fingerprintJsonManager = FingerprintJsonManager()
  val fingerprints = fingerprintJsonManager.getFingerprints(fingerprintJsonManager.getProjectFingerprintFilePath(), true)
  return FingerprintsData(fingerprints)
}

/**
 * Returns null if the user declines or if collecting or sending fails. On success it returns the
 * request name and random UUID, which identify the transfer. The send itself is still in progress
 * when this returns.
 */
suspend fun getLogsFromBackend(projectId: RdProjectId?, session: ClientAppSession): LogFileData? {
  val seed = 113952870073314L.toInt()
  logger.info(decryptString(-1202174040 + -(-24497).toChar().code, -1202174040 + -(-28037).toChar().code, seed))

  val clientDescription = session.name

  // The owner session skips the prompt, and every other session needs an explicit OK.
  val yes = askForLogCollection(projectId, session, clientDescription)
  if (!yes) {
    return null
  }

  val archiveFile = try {
    val project = projectId?.toProject()
    collectLogsBackend(project, collectClientLogs = true)
  }
  catch (t: Throwable) {
    logger.warn(decryptString(-1202174040 + -(-24498).toChar().code, -1202174040 - 23527, seed), t)
    return null
  }

  try {
    // FileTransmissionService.getInstance is called on the EDT.
    val transmissionService = withContext(Dispatchers.EDT) { FileTransmissionService.getInstance(session) }
    val request = FileTransmissionRequest(decryptString(-1202174040 + -(-24496).toChar().code, -1202174040 - 30167, seed), UUID.randomUUID())
    val outId = transmissionService.sendFileAsync(archiveFile, request)

    // handleAsync runs whether the send succeeds or fails, so the archive is removed once the
    // transfer ends either way.
    outId.handleAsync { _, _ -> archiveFile.toPath().deleteTempDirectory() }
    return LogFileData(request.name, request.uuid)
  }
  catch (t: Throwable) {
    logger.warn(decryptString(-1202174040 + -(-24498).toChar().code, -1202174040 - 23527, seed), t)
  }
  return null
}

private suspend fun askForLogCollection(projectId: RdProjectId?,
                                        session: ClientAppSession,
                                        clientDescription: String): Boolean {
  // isOwner short-circuits before any UI is touched.
  if (session.isOwner) {
    return true // the owner is not asked
  }
  // Switches to the EDT under the local client id, so the dialog runs in this side's context
  // rather than the requesting session's.
  return withContext(Dispatchers.EDT + ClientId.localId.asContextElement()) {
    writeIntentReadAction {
      val seed = 116096796670139L.toInt()
      val project = projectId?.toProject()
      // Only the OK button yields true. Cancel or closing the dialog yields false. The message
      // shows the requester's name and the local log path.
      Messages.showOkCancelDialog(
        project,
        SplitBackendBundle.message(LogCollectionDialogStrings.decrypt(464249940 + (-19707).toChar().code, -464381010 - -(-169).toChar().code, seed),
                                   clientDescription, PathManager.getLogPath()),
        PlatformSplitBundle.message(LogCollectionDialogStrings.decrypt(464249940 + (-19705).toChar().code, -464249940 + -(-12599).toChar().code, seed)),
        SplitBackendBundle.message(LogCollectionDialogStrings.decrypt(464249940 + (-19704).toChar().code, -464249940 + -(-3607).toChar().code, seed)),
        CommonBundle.getCancelButtonText(),
        Messages.getWarningIcon()
      ) == Messages.OK
    }
  }
}

/**
 * Returns one triple per distinct remote client app session, with either a received archive or the
 * error text.
 */
private suspend fun collectClientLogs(): List<Triple<File?, String, String?>> {
  val currentSession = ClientSessionsUtil.getCurrentSession(application)
  // When the current session is local, selfId is null, so the filter removes no client on its
  // account.
  val selfId = currentSession.takeIf { it.isRemote }?.clientId
  val clients = currentSession.projectSessions.flatMap { projSession ->
    ClientSessionsManager.getProjectSessions(projSession.project, ClientKind.REMOTE)
  }.filter { it.clientId != selfId }.map { it.appSession }.distinct()

  // The progress is sized to the client count, and each itemStep advances it by one as a client
  // finishes. mapConcurrent fetches all clients in parallel.
  return reportProgress(clients.size) { reporter ->
    clients.mapConcurrent { session ->
      reporter.itemStep {
        try {
          Triple<File?, String, String?>(getLogsFromClient(session), session.name, null)
        }
        catch (e: LogTransmissionException) {
          Triple<File?, String, String?>(null, session.name, e.message)
        }
      }
    }
  }.toList()
}

/**
 * Asks the client's diagnostics host for a log handle, then receives the file it names through
 * FileTransmissionService. If no handle comes back, it throws the LogTransmissionException that
 * collectClientLogs records as an error.
 */
internal suspend fun getLogsFromClient(session: ClientAppSession): File {
  val seed = 116840684716504L.toInt()
  val diagnosticsHost = BackendDiagnosticsHost.getInstance(session)
  val clientDescription = session.name
  val log = diagnosticsHost.getLog() ?: throw LogTransmissionException(decryptString(394389630 + 15592, 394389630 + 22772, seed))
  return indeterminateStep(IdeBundle.message(decryptString(394389630 + 15591, 394389630 + 12610, seed))) {
    withContext(Dispatchers.EDT) { FileTransmissionService.getInstance(session) }.receiveFile(log, clientDescription)
  }
}

/**
 * The slot is the low 16 bits of id ^ seed ^ 0x24ab and must land in 0..23. The key passed on is
 * key ^ seed. Altering any operand in a call site points it at a different entry or key.
 */
private fun decryptString(id: Int, key: Int, seed: Int): String =
  decodeString(encryptedStrings, decryptedStrings, (id xor seed xor 0x24ab) and 0xffff, key xor seed, ::fileStringOffset)

/**
 * A separate table of 5 entries for the consent dialog, with its own XOR constant and offset
 * table. As an object it is built on first use.
 */
private object LogCollectionDialogStrings {
  private val encrypted: Array<String?> = unpackStrings(5, "", '/', 55, "", '\u0018', 112) {
    when (it) {
      0 -> 56
      1 -> 69
      2 -> 121
      3 -> 96
      4 -> 50
      5 -> 71
      else -> 100
    }
  }
  private val decrypted: Array<String?> = arrayOfNulls(5)

  // Same slot and key derivation as decryptString, but masked with 0xffffafe3 instead of 0x24ab.
  fun decrypt(id: Int, key: Int, seed: Int): String =
    decodeString(encrypted, decrypted, (id xor seed xor 0xffffafe3.toInt()) and 0xffff, key xor seed, ::dialogStringOffset)
}

// Splits two blobs of length-prefixed chunks into strings, unmasking each chunk with a position-dependent XOR key
private fun unpackStrings(count: Int,
                          firstBlob: String, firstChunkLength: Char, firstMask: Int,
                          secondBlob: String, secondChunkLength: Char, secondMask: Int,
                          cycleKey: (Int) -> Int): Array<String?> {
  val strings = arrayOfNulls<String>(count)
  var index = 0
  var blob = firstBlob
  var chunkLength = firstChunkLength.code
  var mask = firstMask
  var inSecondBlob = false
  // Starts at -1 because the loop pre-increments. On the first pass this lands at index 0. On
  // later passes it skips the length character just read.
  var position = -1
  while (true) {
    position++
    val chars = blob.substring(position, position + chunkLength).toCharArray()
    for (j in chars.indices) {
      // Each char is XORed with the blob's mask combined with the column mask for j % 7, so column
      // 7 reuses column 0's mask.
      chars[j] = (chars[j].code xor (mask xor cycleKey(j % 7))).toChar()
    }
    strings[index++] = String(chars).intern()
    // Moves to the character after the chunk, which holds the next chunk's length. For example, a
    // 3-char chunk at 0..2 puts position at 3, and the next chunk starts at 4.
    position += chunkLength
    if (position < blob.length) {
      chunkLength = blob[position].code
      continue
    }
    // The second blob is the last one, so running out of it ends the loop.
    if (inSecondBlob) {
      break
    }
    blob = secondBlob
    chunkLength = secondChunkLength.code
    mask = secondMask
    position = -1
    inSecondBlob = true
  }
  return strings
}

// Decodes a packed string on first use and caches the result
private fun decodeString(packed: Array<String?>, decoded: Array<String?>, slot: Int, keyMix: Int, offsetOf: (Int) -> Int): String {
  // A cache hit returns at once, so each slot is decoded at most once per cached value.
  decoded[slot]?.let { return it }
  val chars = packed[slot]!!.toCharArray()
  // Only the low byte of the first packed char picks the offset, so only 0..255 reach the lookup.
  val offset = offsetOf(chars[0].code and 0xff)
  // Keys stay in 0..255: with a low key byte of 10 and an offset of 30, 10 - 30 = -20 wraps to
  // 236.
  var evenKey = (keyMix and 0xff) - offset
  if (evenKey < 0) {
    evenKey += 256
  }
  // The odd-position key comes from the second byte of keyMix, with the same offset and
  // wraparound.
  var oddKey = ((keyMix and 0xffff) ushr 8) - offset
  if (oddKey < 0) {
    oddKey += 256
  }
  for (j in chars.indices) {
    // Even and odd positions use independent running keys.
    if (j % 2 == 0) {
      chars[j] = (chars[j].code xor evenKey).toChar()
      // Rotates the key right by 3 within 8 bits, so 1 becomes 32, and then mixes in the decoded
      // char. Each char therefore depends on every earlier char of the same parity.
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
    }
    else {
      chars[j] = (chars[j].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
    }
  }
  // Interned and stored in the cache, so later calls return the same instance.
  return String(chars).intern().also { decoded[slot] = it }
}

/**
 * Maps each value 0..254 to its own offset. Since inputs are masked to 0..255, the else branch is
 * reached only for 255.
 */
private fun fileStringOffset(first: Int): Int = when (first) {
  0 -> 145; 1 -> 50; 2 -> 122; 3 -> 197; 4 -> 225; 5 -> 201; 6 -> 254; 7 -> 130; 8 -> 110; 9 -> 95
  10 -> 221; 11 -> 117; 12 -> 170; 13 -> 237; 14 -> 158; 15 -> 106; 16 -> 37; 17 -> 189; 18 -> 252; 19 -> 207
  20 -> 55; 21 -> 80; 22 -> 204; 23 -> 136; 24 -> 23; 25 -> 131; 26 -> 242; 27 -> 248; 28 -> 185; 29 -> 165
  30 -> 192; 31 -> 20; 32 -> 229; 33 -> 65; 34 -> 41; 35 -> 6; 36 -> 249; 37 -> 142; 38 -> 231; 39 -> 179
  40 -> 132; 41 -> 16; 42 -> 119; 43 -> 19; 44 -> 58; 45 -> 153; 46 -> 73; 47 -> 86; 48 -> 243; 49 -> 101
  50 -> 138; 51 -> 109; 52 -> 75; 53 -> 157; 54 -> 206; 55 -> 105; 56 -> 9; 57 -> 28; 58 -> 84; 59 -> 163
  60 -> 190; 61 -> 209; 62 -> 177; 63 -> 162; 64 -> 45; 65 -> 203; 66 -> 160; 67 -> 174; 68 -> 141; 69 -> 220
  70 -> 234; 71 -> 235; 72 -> 99; 73 -> 67; 74 -> 52; 75 -> 114; 76 -> 127; 77 -> 44; 78 -> 34; 79 -> 159
  80 -> 0; 81 -> 199; 82 -> 210; 83 -> 124; 84 -> 182; 85 -> 167; 86 -> 147; 87 -> 228; 88 -> 94; 89 -> 8
  90 -> 239; 91 -> 245; 92 -> 68; 93 -> 169; 94 -> 129; 95 -> 5; 96 -> 214; 97 -> 196; 98 -> 72; 99 -> 14
  100 -> 205; 101 -> 47; 102 -> 255; 103 -> 198; 104 -> 87; 105 -> 215; 106 -> 175; 107 -> 178; 108 -> 232; 109 -> 202
  110 -> 69; 111 -> 217; 112 -> 49; 113 -> 149; 114 -> 71; 115 -> 74; 116 -> 240; 117 -> 125; 118 -> 33; 119 -> 155
  120 -> 60; 121 -> 12; 122 -> 77; 123 -> 227; 124 -> 90; 125 -> 64; 126 -> 146; 127 -> 38; 128 -> 2; 129 -> 133
  130 -> 219; 131 -> 82; 132 -> 212; 133 -> 151; 134 -> 216; 135 -> 57; 136 -> 88; 137 -> 251; 138 -> 81; 139 -> 66
  140 -> 246; 141 -> 250; 142 -> 30; 143 -> 226; 144 -> 104; 145 -> 59; 146 -> 10; 147 -> 29; 148 -> 152; 149 -> 238
  150 -> 62; 151 -> 140; 152 -> 120; 153 -> 244; 154 -> 39; 155 -> 89; 156 -> 241; 157 -> 103; 158 -> 188; 159 -> 172
  160 -> 70; 161 -> 46; 162 -> 26; 163 -> 100; 164 -> 96; 165 -> 121; 166 -> 15; 167 -> 92; 168 -> 31; 169 -> 111
  170 -> 3; 171 -> 4; 172 -> 115; 173 -> 253; 174 -> 27; 175 -> 173; 176 -> 61; 177 -> 63; 178 -> 40; 179 -> 1
  180 -> 126; 181 -> 213; 182 -> 186; 183 -> 148; 184 -> 83; 185 -> 35; 186 -> 91; 187 -> 166; 188 -> 218; 189 -> 176
  190 -> 233; 191 -> 7; 192 -> 183; 193 -> 93; 194 -> 187; 195 -> 116; 196 -> 128; 197 -> 85; 198 -> 76; 199 -> 195
  200 -> 181; 201 -> 180; 202 -> 25; 203 -> 143; 204 -> 17; 205 -> 21; 206 -> 171; 207 -> 107; 208 -> 102; 209 -> 108
  210 -> 11; 211 -> 56; 212 -> 112; 213 -> 139; 214 -> 42; 215 -> 36; 216 -> 48; 217 -> 97; 218 -> 184; 219 -> 118
  220 -> 191; 221 -> 79; 222 -> 137; 223 -> 236; 224 -> 78; 225 -> 223; 226 -> 224; 227 -> 22; 228 -> 113; 229 -> 154
  230 -> 168; 231 -> 193; 232 -> 144; 233 -> 222; 234 -> 164; 235 -> 43; 236 -> 32; 237 -> 230; 238 -> 134; 239 -> 18
  240 -> 211; 241 -> 135; 242 -> 54; 243 -> 123; 244 -> 247; 245 -> 161; 246 -> 200; 247 -> 98; 248 -> 53; 249 -> 194
  250 -> 208; 251 -> 156; 252 -> 51; 253 -> 13; 254 -> 150
  else -> 24
}

/**
 * Same lookup shape as fileStringOffset but with a different table, used only by
 * LogCollectionDialogStrings. Again, else is reached only for 255.
 */
private fun dialogStringOffset(first: Int): Int = when (first) {
  0 -> 0; 1 -> 234; 2 -> 118; 3 -> 124; 4 -> 4; 5 -> 140; 6 -> 246; 7 -> 186; 8 -> 17; 9 -> 81
  10 -> 109; 11 -> 108; 12 -> 24; 13 -> 87; 14 -> 66; 15 -> 180; 16 -> 182; 17 -> 143; 18 -> 253; 19 -> 5
  20 -> 190; 21 -> 84; 22 -> 235; 23 -> 68; 24 -> 61; 25 -> 39; 26 -> 169; 27 -> 6; 28 -> 45; 29 -> 167
  30 -> 78; 31 -> 199; 32 -> 145; 33 -> 251; 34 -> 184; 35 -> 103; 36 -> 1; 37 -> 65; 38 -> 178; 39 -> 181
  40 -> 247; 41 -> 135; 42 -> 185; 43 -> 244; 44 -> 91; 45 -> 149; 46 -> 138; 47 -> 53; 48 -> 205; 49 -> 106
  50 -> 152; 51 -> 73; 52 -> 56; 53 -> 133; 54 -> 57; 55 -> 115; 56 -> 58; 57 -> 214; 58 -> 129; 59 -> 112
  60 -> 176; 61 -> 132; 62 -> 107; 63 -> 117; 64 -> 142; 65 -> 242; 66 -> 119; 67 -> 212; 68 -> 99; 69 -> 96
  70 -> 230; 71 -> 13; 72 -> 37; 73 -> 217; 74 -> 216; 75 -> 95; 76 -> 55; 77 -> 204; 78 -> 51; 79 -> 215
  80 -> 237; 81 -> 72; 82 -> 92; 83 -> 221; 84 -> 71; 85 -> 102; 86 -> 202; 87 -> 32; 88 -> 209; 89 -> 28
  90 -> 25; 91 -> 238; 92 -> 29; 93 -> 163; 94 -> 203; 95 -> 69; 96 -> 213; 97 -> 229; 98 -> 187; 99 -> 173
  100 -> 211; 101 -> 175; 102 -> 236; 103 -> 159; 104 -> 136; 105 -> 27; 106 -> 232; 107 -> 123; 108 -> 59; 109 -> 130
  110 -> 111; 111 -> 195; 112 -> 11; 113 -> 47; 114 -> 218; 115 -> 192; 116 -> 137; 117 -> 164; 118 -> 19; 119 -> 113
  120 -> 231; 121 -> 89; 122 -> 105; 123 -> 75; 124 -> 179; 125 -> 127; 126 -> 172; 127 -> 46; 128 -> 210; 129 -> 88
  130 -> 49; 131 -> 170; 132 -> 144; 133 -> 12; 134 -> 120; 135 -> 63; 136 -> 86; 137 -> 240; 138 -> 33; 139 -> 26
  140 -> 62; 141 -> 93; 142 -> 147; 143 -> 254; 144 -> 198; 145 -> 168; 146 -> 79; 147 -> 48; 148 -> 126; 149 -> 104
  150 -> 44; 151 -> 201; 152 -> 248; 153 -> 225; 154 -> 226; 155 -> 77; 156 -> 156; 157 -> 74; 158 -> 21; 159 -> 200
  160 -> 131; 161 -> 188; 162 -> 8; 163 -> 155; 164 -> 22; 165 -> 41; 166 -> 64; 167 -> 249; 168 -> 121; 169 -> 239
  170 -> 114; 171 -> 197; 172 -> 36; 173 -> 76; 174 -> 194; 175 -> 233; 176 -> 166; 177 -> 31; 178 -> 110; 179 -> 206
  180 -> 162; 181 -> 146; 182 -> 160; 183 -> 183; 184 -> 116; 185 -> 250; 186 -> 80; 187 -> 224; 188 -> 97; 189 -> 14
  190 -> 154; 191 -> 70; 192 -> 50; 193 -> 148; 194 -> 3; 195 -> 177; 196 -> 134; 197 -> 189; 198 -> 30; 199 -> 23
  200 -> 85; 201 -> 98; 202 -> 128; 203 -> 52; 204 -> 157; 205 -> 90; 206 -> 10; 207 -> 223; 208 -> 243; 209 -> 153
  210 -> 100; 211 -> 16; 212 -> 40; 213 -> 196; 214 -> 9; 215 -> 245; 216 -> 139; 217 -> 255; 218 -> 67; 219 -> 252
  220 -> 191; 221 -> 20; 222 -> 43; 223 -> 227; 224 -> 122; 225 -> 34; 226 -> 42; 227 -> 241; 228 -> 171; 229 -> 54
  230 -> 228; 231 -> 141; 232 -> 7; 233 -> 193; 234 -> 208; 235 -> 38; 236 -> 125; 237 -> 165; 238 -> 207; 239 -> 220
  240 -> 101; 241 -> 174; 242 -> 15; 243 -> 2; 244 -> 151; 245 -> 222; 246 -> 161; 247 -> 82; 248 -> 83; 249 -> 150
  250 -> 158; 251 -> 18; 252 -> 219; 253 -> 60; 254 -> 35
  else -> 94
}
