package com.jetbrains.rdserver.actions

/** Holds the flags other classes check before setting theirs (none are set here). */
object ActionTimestamp {
  @Volatile private var flags: Array<String>? = null

  @JvmStatic fun getFlags(): Array<String>? = flags
}
