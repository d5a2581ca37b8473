// Stand-in for the remote-development platform's byte buffer helper (host code, not fetched).
package com.jetbrains.rd.platform.util

import java.nio.ByteBuffer

/** Copies the buffer's remaining bytes into a new array and moves its position past them. */
fun ByteBuffer.copyRemaining(): ByteArray = ByteArray(remaining()).also { get(it) }
