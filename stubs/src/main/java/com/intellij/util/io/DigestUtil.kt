// Stand-in for the IDE platform's digest helpers (host code, not fetched).
package com.intellij.util.io

import java.security.MessageDigest

object DigestUtil {
  @JvmStatic
  fun sha1Hex(text: String): String = hex(MessageDigest.getInstance("SHA-1").digest(text.toByteArray()))

  @JvmStatic
  fun sha256Hex(text: String): String = hex(MessageDigest.getInstance("SHA-256").digest(text.toByteArray()))

  private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
