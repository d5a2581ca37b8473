package com.jetbrains.rdserver.sshAgentProxy

/**
 * The agent end on Windows. Java has no named pipes of its own; Windows 10 and later serve Unix domain
 * sockets, so the same socket file is used there, under the temporary folder.
 */
class WindowsNamedPipeSshAgentIpcFactory : UnixDomainSocketAgentIpcFactory()
