/*
 * Holds a serializable description of a product build: code, build number, client and JRE download
 * URLs, capability modules and optional tagged artifacts.
 */
package com.jetbrains.codeWithMe.session

import kotlinx.serialization.Serializable
import kotlin.DeprecationLevel

/**
 * Kotlin code cannot read clientUrl or jreUrl because of their ERROR-level deprecation, yet both
 * are still serialized; the last three fields default to null and may be missing when decoding.
 */
@Serializable
data class ProductInfo(
  val productCode: String,
  val buildNumber: String,
  @Deprecated(message = "Do not use, only compatibleClientUrl defines a unique ID for client", level = DeprecationLevel.ERROR)
  val clientUrl: String,
  val compatibleClientUrl: String?,
  @Deprecated(message = "Do not use, only compatibleJreUrl defines a unique ID for jre", level = DeprecationLevel.ERROR)
  val jreUrl: String?,
  val modules: Set<Capability>,
  val artifacts: List<Tag>? = null,
  val compatibleJreUrl: String? = null,
  val jreVariant: String? = null,
)
