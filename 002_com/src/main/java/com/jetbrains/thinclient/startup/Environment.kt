package com.jetbrains.thinclient.startup

/** The machine the client runs on. */
object Environment {
  fun userName(): String = System.getProperty("user.name") ?: throw IllegalStateException("no user name")
}
