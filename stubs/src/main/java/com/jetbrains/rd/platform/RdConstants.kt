// Stand-in for the IDE's remote-development constants (host code, not fetched).
package com.jetbrains.rd.platform

object RdConstants {
  /** Characters a user name shown to other participants may not hold. */
  val notAllowedNameCharactersRegex = Regex("[\\p{Cntrl}<>&\"]")
}
