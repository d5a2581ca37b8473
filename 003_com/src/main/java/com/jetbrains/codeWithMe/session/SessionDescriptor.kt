/*
 * Describes one session as a serializable value: identifiers, connection mode, two required client
 * option sets, and optional extras that default to null or false.
 */
package com.jetbrains.codeWithMe.session

import kotlinx.serialization.Serializable

/**
 * Decoding fails if sessionId, hostName, mode, primaryUrl or secondaryUrl is missing, because only
 * these properties lack defaults.
 */
@Serializable
data class SessionDescriptor(
  val sessionId: String,
  val hostName: String,
  val mode: ConnectionMode,
  val displayName: String? = null,
  val description: String? = null,
  val primaryUrl: ClientOptions,
  val secondaryUrl: ClientOptions,
  val enabledFlag: Boolean = false,
  val alternateUrls: List<ClientOptions>? = null,
  val fallbackUrl: ClientOptions? = null,
  val options: ClientOptions2? = null,
  val tags: Set<Capability>? = null,
  val autoReconnect: Boolean? = null,
  val note: String? = null,
  val properties: Map<String, String>? = null,
  val version: String? = null,
  val trusted: Boolean? = null
)
