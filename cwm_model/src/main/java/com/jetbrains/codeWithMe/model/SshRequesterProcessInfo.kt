package com.jetbrains.codeWithMe.model

/** The host process that asked for the SSH agent: its id, executable, command line and (when known) process tree. */
data class SshRequesterProcessInfo(val pid: Int, val executable: String, val fullCommandLine: String, val processTree: String?)
