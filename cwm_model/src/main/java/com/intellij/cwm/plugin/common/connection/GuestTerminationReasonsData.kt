package com.intellij.cwm.plugin.common.connection

/** Why the host ends a guest's connection, as the guest is told. */
data class GuestTerminationReasonsData(val reason: String, val message: String? = null)
