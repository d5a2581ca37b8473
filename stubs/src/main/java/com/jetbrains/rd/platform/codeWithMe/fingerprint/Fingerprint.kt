// Stand-in for the remote-development platform's session fingerprints (host code, not fetched): a session
// writes the fingerprints of its connections to a JSON file (an array of strings) in its log folder.
package com.jetbrains.rd.platform.codeWithMe.fingerprint

import com.google.gson.Gson
import java.nio.file.Files
import java.nio.file.Path

data class Fingerprint(val fingerprint: String)

/** The fingerprint of a client's session: the host end and the user, hashed. */
data class ClientFingerprint(val fingerprint: String) {
  companion object {
    @JvmStatic fun from(serverUri: java.net.URI, userName: String) =
      ClientFingerprint(com.intellij.util.io.DigestUtil.sha256Hex("$userName@${serverUri.host}:${serverUri.port}"))
  }
}

class FingerprintJsonManager {
  /** The fingerprints in [file]; an absent file gives none, or is made empty when [create] is set. */
  fun getFingerprints(file: Path, create: Boolean): List<String> {
    if (!Files.exists(file)) {
      if (create) Files.writeString(file, "[]")
      return emptyList()
    }
    return Gson().fromJson(Files.readString(file), Array<String>::class.java)?.toList().orEmpty()
  }

  /** The fingerprint file of this session, in its log folder. */
  fun getProjectFingerprintFilePath(): Path = java.nio.file.Paths.get(com.intellij.openapi.application.PathManager.getLogPath(), SESSIONS_JSON)

  /** Adds [fingerprint] to the sessions file in the log folder. */
  fun writeSessionFingerprint(fingerprint: ClientFingerprint) {
    val file = com.intellij.openapi.application.PathManager.getLogDir().resolve(SESSIONS_JSON)
    Files.createDirectories(file.parent)
    Files.writeString(file, Gson().toJson(getFingerprints(file, true) + fingerprint.fingerprint))
  }

  companion object {
    const val SESSIONS_JSON = "sessions.json"
  }
}
