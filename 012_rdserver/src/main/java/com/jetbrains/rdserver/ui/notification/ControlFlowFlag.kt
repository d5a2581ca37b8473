package com.jetbrains.rdserver.ui.notification

/** The flag that would make [SendNotificationExpiry] skip the expiry; no code of the part ever sets one. */
internal fun controlFlowFlag(): Any? = null
