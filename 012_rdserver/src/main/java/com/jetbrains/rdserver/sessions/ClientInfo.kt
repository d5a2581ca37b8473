package com.jetbrains.rdserver.sessions

/** The client asking to join, as the host's connection session reads it: its id and the name it gave. */
class ClientInfo(val clientId: String, val clientName: String)
