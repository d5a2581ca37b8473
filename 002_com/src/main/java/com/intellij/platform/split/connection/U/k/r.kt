package com.intellij.platform.split.connection.U.k

/** How the connection counts its wire traffic: not at all, in total, or per protocol entity. */
enum class r { Off, Total, PerEntity }
