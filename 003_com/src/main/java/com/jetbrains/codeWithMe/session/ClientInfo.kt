/*
 * Holds a serializable description of a client: its name, version, download locations, plugins,
 * settings and capabilities. When decoding, parameters without defaults must be present, while
 * those defaulting to null may be absent.
 */
package com.jetbrains.codeWithMe.session

import kotlin.DeprecationLevel
import kotlinx.serialization.Serializable

/**
 * Reading clientUrl or jreUrl from Kotlin fails to compile, because of the ERROR-level
 * deprecations. Both remain constructor parameters and serialized fields.
 */
@Serializable
data class ClientInfo(
  val name: String,
  val version: String,
  val clientBuild: PluginInfo? = null,
  val jreBuild: PluginInfo? = null,
  val compatibleClientUrl: String,
  @Deprecated("Do not use, only compatibleClientUrl defines a unique ID for client", level = DeprecationLevel.ERROR)
  val clientUrl: String,
  val compatibleJreUrl: String?,
  @Deprecated("Do not use, only compatibleJreUrl defines a unique ID for jre", level = DeprecationLevel.ERROR)
  val jreUrl: String?,
  val launcher: Launcher? = null,
  val plugins: List<PluginInfo>,
  val extras: PluginInfo? = null,
  val settings: ClientSettings? = null,
  val features: Set<Capability>,
  val buildTag: String? = null,
  val buildDate: String? = null,
  val extraBuild: PluginInfo? = null
)
