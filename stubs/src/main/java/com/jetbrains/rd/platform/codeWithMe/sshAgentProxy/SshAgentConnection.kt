// Stand-in for the IDE platform's link to the client's ssh-agent (host code, not fetched). The arguments and the
// sign answer are protocol model classes (module cwm_model, above this one), so they are typed Any here.
package com.jetbrains.rd.platform.codeWithMe.sshAgentProxy

data class SshAgentIdentity(val keyBlob: ByteArray, val comment: ByteArray)

interface SshAgentConnection {
  fun requestIdentities(arg: Any): List<SshAgentIdentity>
  fun sign(arg: Any): Any
}
