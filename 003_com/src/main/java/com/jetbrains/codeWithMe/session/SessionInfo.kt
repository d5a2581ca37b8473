/*
 * Serializable record of a session identifier with optional descriptive details.
 */
package com.jetbrains.codeWithMe.session

import kotlinx.serialization.Serializable

/**
 * Only sessionId is required; fields absent when decoding default to null.
 */
@Serializable
data class SessionInfo(
  val sessionId: String,
  val userName: String? = null,
  val projectName: String? = null,
  val hostAddress: String? = null,
  val clientVersion: String? = null,
  val joinLink: String? = null,
)
