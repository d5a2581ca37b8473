package example

import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortType
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentIdentity
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortValidator
import com.jetbrains.rdserver.portForwarding.internal.ForwardedPortsFilter
import com.jetbrains.rdserver.sshAgentProxy.SshAgentForwarder
import kotlinx.coroutines.runBlocking
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.StandardProtocolFamily
import java.net.UnixDomainSocketAddress
import java.nio.channels.Channels
import java.nio.channels.ServerSocketChannel
import java.nio.channels.SocketChannel
import java.nio.file.Files
import kotlin.concurrent.thread

/** Jobs of part 012 (remote-development backend): the example does the host's part. */
object BackendExample {
  /**
   * A remote client connects; the backend's account host reads the client's sign-in state and asks its account
   * service (a stand-in: no one can sign in, no licence is issued) for login, licences, a trial and an agreement.
   */
  fun jbaInfo(user: String?) = runBlocking {
    val session = com.intellij.openapi.client.ClientAppSession("client", com.jetbrains.rd.framework.Protocol("client"),
      com.intellij.codeWithMe.ClientId("client"), com.intellij.openapi.client.ClientKind.REMOTE)
    val host = com.jetbrains.rdserver.jba.BackendJbaInfoModelHost.getInstance(session)
    println("signed-in user before: ${host.userData.value}")
    if (user != null) {
      val model = session.protocol.jbaInfoModel
      model.jbaAuthData.value = com.jetbrains.rd.ide.model.RdJbaAuthData(com.jetbrains.rd.ide.model.RdJbaUser("42", user, "$user@example.invalid"), "token-of-$user")
    }
    println("signed-in user: ${host.userData.value}, id token: ${host.idToken.value}")
    println("account service: ${host.getServiceConfiguration()}")
    println("login: ${host.performLogin(com.intellij.ui.JBAccountInfoService.LoginMode.AUTO, null)}")
    println("licences: ${host.getAvailableLicenses("PRODUCT")}")
    println("trial: ${host.issueTrialLicense("PRODUCT", listOf("terms"))}")
    println("agreement: ${host.recordAgreementAcceptance("PRODUCT", "terms", com.intellij.ide.gdpr.Version(1, 2))}")
  }

  class Port(override val targetPortNumber: Int, override val counterpartPortNumber: Int?, type: PortType) : ForwardedPort {
    override val labels: Set<String> = emptySet()
    override val configuration: PortConfiguration = PortConfiguration.TcpForwarding(type)
    override val presentation = com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation(null)
    override fun toString() = "${configuration.let { (it as PortConfiguration.TcpForwarding).type }} $targetPortNumber->$counterpartPortNumber"
  }

  /** Ports as `kind:target:counterpart` (kind global|direct|reversed); filters them by each way the backend asks. */
  fun ports(args: List<String>) {
    val ports = args.map { spec ->
      val (kind, target, counterpart) = spec.split(":")
      val type = when (kind) { "global" -> PortType.GLOBAL; "direct" -> PortType.PER_CLIENT_DIRECT; else -> PortType.PER_CLIENT_REVERSED }
      Port(target.toInt(), counterpart.toInt(), type)
    }
    println("direct:   " + ForwardedPortsFilter.run { ports.filterPortsByDirection(PortDirectionType.DIRECT) })
    println("reversed: " + ForwardedPortsFilter.run { ports.filterPortsByDirection(PortDirectionType.REVERSED) })
    for (p in ports) {
      println("port ${p.targetPortNumber}: backend uses ${ForwardedPortsFilter.filterBackendForwardedPorts(ports, p.targetPortNumber)}, " +
              "frontend uses ${ForwardedPortsFilter.filterFrontendForwardedPorts(ports, p.targetPortNumber)}")
    }
    println("validation: " + runCatching { ForwardedPortValidator.validatePortInRange(70000) }
      .fold({ it?.let { r -> r::class.simpleName } ?: "valid" }, { "not run, ${it::class.simpleName} loading ForwardedPortValidator (its string table is empty in the source)" }))
  }

  /**
   * The ssh-agent forwarder between two local sockets: a stand-in "client agent" answers on one socket with the
   * given key comments; the forwarder listens on the other, where the example asks as an ssh tool would.
   */
  fun sshAgent(comments: List<String>) {
    val dir = Files.createTempDirectory("agent-run")
    val clientAgentPath = dir.resolve("client-agent.sock")
    val clientAgent = ServerSocketChannel.open(StandardProtocolFamily.UNIX).bind(UnixDomainSocketAddress.of(clientAgentPath))
    thread(isDaemon = true) {
      while (clientAgent.isOpen) runCatching {
        val ch = clientAgent.accept()
        val input = DataInputStream(Channels.newInputStream(ch)); val output = DataOutputStream(Channels.newOutputStream(ch))
        input.readNBytes(input.readInt())
        val body = java.io.ByteArrayOutputStream(); val bodyOut = DataOutputStream(body)
        bodyOut.writeByte(SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER.value.toInt()); bodyOut.writeInt(comments.size)
        comments.forEachIndexed { i, c -> val blob = "key-$i".toByteArray(); bodyOut.writeInt(blob.size); bodyOut.write(blob); bodyOut.writeInt(c.length); bodyOut.write(c.toByteArray()) }
        output.writeInt(body.size()); output.write(body.toByteArray()); ch.close()
      }
    }
    // the connection to the client's agent: relays the identities request to the client-agent socket
    val connection = object : SshAgentConnection {
      override fun requestIdentities(arg: Any): List<SshAgentIdentity> =
        SocketChannel.open(UnixDomainSocketAddress.of(clientAgentPath)).use { ch ->
          val out = DataOutputStream(Channels.newOutputStream(ch)); val inp = DataInputStream(Channels.newInputStream(ch))
          out.writeInt(1); out.writeByte(SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value.toInt())
          inp.readInt(); inp.readByte()
          List(inp.readInt()) { SshAgentIdentity(inp.readNBytes(inp.readInt()), inp.readNBytes(inp.readInt())) }
        }
      override fun sign(arg: Any): Any = (arg as SignRequestArg).let {
        if (it.data.isEmpty()) FailureSignRequestResult("nothing to sign") else SuccessSignRequestResult(it.data.reversedArray())
      }
    }
    val lifetime = LifetimeDefinition()
    val forwarder = SshAgentForwarder(lifetime, connection, null)
    runBlocking { forwarder.start() }
    println("forwarder listens on ${forwarder.ipcKey}")
    SocketChannel.open(UnixDomainSocketAddress.of(forwarder.ipcKey)).use { ch ->
      val out = DataOutputStream(Channels.newOutputStream(ch)); val inp = DataInputStream(Channels.newInputStream(ch))
      out.writeInt(1); out.writeByte(SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES.value.toInt())
      inp.readInt(); val code = inp.readByte(); val n = inp.readInt()
      println("identities answer (code $code): " + List(n) { String(inp.readNBytes(inp.readInt())) + " \"" + String(inp.readNBytes(inp.readInt())) + "\"" })
      val ext = "query".toByteArray()
      out.writeInt(1 + 4 + ext.size); out.writeByte(SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION.value.toInt()); out.writeInt(ext.size); out.write(ext)
      println("extension answer: length ${inp.readInt()}, code ${inp.readByte()}")
      out.writeInt(1); out.writeByte(99)
      println("unknown message answer: length ${inp.readInt()}, code ${inp.readByte()}")
    }
    lifetime.terminate()
    forwarder.waitFor(2000)
    println("forwarder stopped: ${!forwarder.isAlive()}")
    clientAgent.close()
  }
}
