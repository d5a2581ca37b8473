// Stand-in for the frontend's typing-session switch (host code): the registry key rdclient.typing.sessions
// (on by default), given here as a system property.
package com.jetbrains.rdclient.patches

fun isTypingSessionEnabled(): Boolean = System.getProperty("rdclient.typing.sessions")?.toBoolean() ?: true
