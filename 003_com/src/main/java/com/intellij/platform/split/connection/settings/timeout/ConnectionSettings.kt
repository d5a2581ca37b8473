package com.intellij.platform.split.connection.settings.timeout

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.jetbrains.rd.util.reactive.Property
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * The connection settings of the split-mode connection layer. The part's files name it under several packages
 * (`common.settings`, `config.client.settings`, `runtime.settings.timeouts`, `settings.timeout`); this is the one
 * class they stand for, in the package of its fullest use (the control-center tab). The callers in the build are
 * pointed here; NOTES-003.md lists the rest.
 */
class ConnectionSettings {
  /** Pause before a dropped connection is tried again. */
  @Volatile var retryDelay: Duration = 1.seconds

  companion object {
    private val instance = ConnectionSettings()
    private val log: Logger = logger<ConnectionSettings>()
    private val softCancellation = Property(5.seconds)
    private val connectionTimeout = Property(30.seconds)
    private val waitTimeout = Property(10.seconds)

    @JvmStatic fun getInstance(): ConnectionSettings = instance
    @JvmStatic fun logger(): Logger = log

    /** How long a terminated connection's coroutine may take to finish before it is cancelled. */
    @JvmStatic fun softCancellation(): Property<Duration> = softCancellation

    /** How long the creators together may take to make a connected transport. */
    @JvmStatic fun connectionTimeout(): Property<Duration> = connectionTimeout

    /** How long a made transport may take to answer its first frame. */
    @JvmStatic fun waitTimeout(): Property<Duration> = waitTimeout
  }

  /** Timeouts and limits of registered wires (`WireEntryRegistry`) and of the control-center tab. */
  /** A duration setting with its name (as the control-center tab shows it) and default. */
  class DurationSetting(val name: String, val default: Duration) : Property<Duration>(default)

  object TimeoutSettings {
    private val idleTimeout = DurationSetting("Connection idle timeout", 1.minutes)
    private val pingsInterval = DurationSetting("Pings interval", 1.seconds)
    private val transportLifetimeTerminationDelay = DurationSetting("Transport termination delay", 5.seconds)
    private val maxBytes = Property(256L * 1024 * 1024)

    /** How often idle wires are looked for and trimmed. */
    @JvmStatic fun idleTimeout(): Property<Duration> = idleTimeout

    /** The idle timeout as the control-center tab names it: the same setting as [idleTimeout]. */
    @JvmStatic fun connectionIdleTimeout(): DurationSetting = idleTimeout
    @JvmStatic fun setConnectionIdleTimeout(duration: Duration) = idleTimeout.set(duration)

    /** How often a connection is pinged. */
    @JvmStatic fun pingsInterval(): DurationSetting = pingsInterval
    @JvmStatic fun setPingsInterval(duration: Duration) = pingsInterval.set(duration)

    /** How long a replaced transport is kept before its lifetime ends. */
    @JvmStatic fun transportLifetimeTerminationDelay(): DurationSetting = transportLifetimeTerminationDelay
    @JvmStatic fun setTransportLifetimeTerminationDelay(duration: Duration) = transportLifetimeTerminationDelay.set(duration)
    /** Bytes a session may use before its wire is removed. */
    @JvmStatic fun maxBytes(): Property<Long> = maxBytes
  }
}
