package com.intellij.platform.split.connection.J

import org.bouncycastle.asn1.ASN1ObjectIdentifier

/**
 * What the host reports of its connection, under the short names the thin client's host-session launcher uses:
 * whether the connection runs a licence session for the host ([J]) and its id ([U]).
 */
class Q(private val hostSession: Boolean, private val connectionId: String) {
  fun J(): Boolean = hostSession
  fun U(): String = connectionId
}

/**
 * The host's product as it reports it: its code ([F]), flags ([w]), two more values the sibling licence session is
 * made with ([U], [I]), whether the launcher looks for a licensed plug-in among its [plugins] ([J]), and the
 * session id ([sessionId]).
 */
class w(
  private val productCode: String,
  private val flags: Int,
  private val first: String,
  private val second: String,
  private val pluginCheck: Boolean,
  private val plugins: List<v>,
  private val sessionId: String,
) {
  fun F(): String = productCode
  fun w(): Int = flags
  fun U(): String = first
  fun I(): String = second
  fun J(): Boolean = pluginCheck
  fun plugins(): List<v> = plugins
  fun sessionId(): String = sessionId
}

/** A plug-in of the host as it reports it: its name ([w]), id ([J]) and code ([U], matched against a licensed one). */
class v(private val name: String, private val id: String, private val code: String) {
  fun w(): String = name
  fun J(): String = id
  fun U(): String = code
}

/** The certificate extensions the launcher reads; [F] holds the licence server's address. */
enum class q {
  F;

  /** The extension's object id: not in the source (it would come through the hidden tables), so it fails plainly. */
  fun J(): ASN1ObjectIdentifier = throw UnsupportedOperationException("no extension id (key table not in the source)")
}
