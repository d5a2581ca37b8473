package com.jetbrains.thinclient.sshAgentProxy

/** What answers the host's SSH-agent requests: the client's running agent, or a key file the user names. */
enum class ForwardingType { LocalAgent, SpecifiedKey }

/** For how long the user grants the host's request. */
enum class ProvideAccessType { Once, ForSession }
