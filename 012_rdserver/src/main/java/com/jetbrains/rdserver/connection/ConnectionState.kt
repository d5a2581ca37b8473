package com.jetbrains.rdserver.connection

/** What the host's user decided on a client asking to join. */
enum class ConnectionState {
  USER_DECLINED, GUEST_LIMIT_REACHED, ACCEPTED, PASSWORD_REQUIRED;

  companion object {
    @Volatile private var flags: Array<String>? = null

    @JvmStatic fun setFlags(flags: Array<String>) { this.flags = flags }
  }
}
