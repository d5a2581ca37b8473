package example

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.client.ClientSessionsManager
import com.intellij.platform.split.connection.TransportType
import com.intellij.platform.split.connection.U.M
import com.intellij.platform.split.connection.config.transport.buffering.Frame
import com.intellij.platform.split.connection.creators.TransportInfo
import com.intellij.platform.split.connection.reconnect.DelaySetter
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.platform.protocol.EdtScheduler
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.actions.connection.DropConnectionInternalAction
import com.jetbrains.rdserver.connection.ConnectionSession
import com.jetbrains.rdserver.connection.ConnectionState
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import com.jetbrains.rdserver.core.isConnected
import com.jetbrains.rdserver.sessions.ClientInfo
import com.jetbrains.rdserver.sessions.ClientSessionHolder
import com.jetbrains.rdserver.sessions.ConfirmationPrompter
import com.jetbrains.rider.protocol.protocolManager
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.CompletableFuture
import kotlin.time.Duration
import kotlinx.coroutines.launch

/** Jobs of the connection stack: the host drops a client's connections (012), the thin client's startup (002). */
object ConnStackExample {
  /** The host's side of a connected client: its session, its connection manager and holder. */
  class Host(name: String) {
    val session = RemoteAppSessionImpl(name, Protocol(name))
    val prompter = object : ConfirmationPrompter(session.clientId) {
      override suspend fun prompt(request: Any?, details: Any?): Any? = null
      override suspend fun promptAll(request: Any?, details: Any?, clients: Any?, modal: Boolean): Any? = null
      override fun askForConfirmationIfNeeded(clientId: String, clientInfo: ClientInfo, wire: M, state: CompletableFuture<ConnectionState>) {
        state.complete(ConnectionState.ACCEPTED)
      }
      override fun onSessionTerminated(session: ConnectionSession) {}
    }

    init {
      session.registerService(ClientSessionHolder::class.java, object : ClientSessionHolder(ClientSession(session.clientId)) {
        override val connectionManager: ConfirmationPrompter = prompter
      })
      ClientSessionsManager.addConnectedSession(session)
      session.isConnected.set(true)
    }

    /** A transport over [socket], handled by the connection manager for [lifetime]; releasing it closes the socket. */
    fun handle(socket: Socket, lifetime: LifetimeDefinition, id: String) {
      val sender = object : DelaySetter {
        override val isAlive get() = !socket.isClosed
        override fun send(frame: Frame) = throw UnsupportedOperationException("not sent by this job")
        override suspend fun receive(): Frame = throw UnsupportedOperationException("not read by this job")
        override fun setDelay(delay: Duration) {}
      }
      val target = object : TransportInfo.Target {
        override fun accept(frame: ByteBuffer) { socket.getOutputStream().write(frame.array()) }
        override suspend fun awaitConnected(): Any = socket
      }
      prompter.handleConnection(lifetime, TransportInfo(id, "socket-$id", TransportType.Direct, sender, target) { socket.close() }, EdtScheduler, true)
    }
  }

  /** Two loopback connections of a remote client; the internal action drops them; the client sees each end. */
  fun dropConnection(names: List<String>) {
    System.setProperty("idea.is.internal", "true")
    val host = Host(names.firstOrNull() ?: "guest-1")
    ServerSocket(0, 2, InetAddress.getLoopbackAddress()).use { server ->
      val clientEnds = (1..2).map { i ->
        val client = Socket(InetAddress.getLoopbackAddress(), server.localPort)
        host.handle(server.accept(), LifetimeDefinition(), "t$i")
        client
      }
      println("client ${host.session.clientId.value}: connected ${host.session.isConnected.value}, connections ${host.prompter.connections().map { it.info().session().name }}")
      val action = DropConnectionInternalAction()
      val event = com.intellij.openapi.actionSystem.AnActionEvent(com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT,
        com.intellij.openapi.actionSystem.Presentation(), "example", com.intellij.openapi.actionSystem.ActionUiKind.NONE, null)
      action.update(event)
      println("action visible (internal mode, a remote client connected): ${event.presentation.isVisible}")
      action.actionPerformed(event)
      clientEnds.forEachIndexed { i, socket ->
        socket.soTimeout = 2000
        println("client end ${i + 1} reads: ${socket.getInputStream().read()} (-1: the host dropped the transport)")
        socket.close()
      }
    }
    ClientSessionsManager.removeConnectedSession(host.session)
  }

  /** Opens a stand-in project and runs the thin client's startup activity on it, as the platform does after opening. */
  fun thinClientStartup(name: String) {
    val dir = java.nio.file.Files.createTempDirectory("thin-client-project")
    val project = com.intellij.openapi.project.ex.ProjectManagerEx.getInstanceEx().openProject(name, dir.toString())
    kotlinx.coroutines.runBlocking { com.jetbrains.thinclient.startup.ThinClientStartup().execute(project) }
    println("project ${project.name} opened at $dir")
    com.jetbrains.rd.platform.codeWithMe.statistics.CodeWithMeLifecycleUsagesCollector.events.forEach { println("stats event: ${it.name} ${it.values}") }
    println("connection manager: not started, ${traced("com.jetbrains.thinclient.startup.ThinClientConnectionManager")}")
  }

  /** Loads [className] as the host would; a class whose string table is empty in the source fails here. */
  fun traced(className: String): String = try {
    Class.forName(className, true, javaClass.classLoader); "$className loads"
  } catch (e: Throwable) {
    "${e.javaClass.simpleName} loading ${className.substringAfterLast('.')} (its string table is empty in the source)"
  }

  /**
   * The steps of the thin client's `connect` (its manager is traced: empty string table) against a host end made for
   * the run on loopback: establish, open the channel, hello, attach to the wire; the host drops the link, the wire
   * follows, and the next attempt connects again.
   */
  fun hostLink(clientName: String) = kotlinx.coroutines.runBlocking {
    val server = ServerSocket(0, 2, InetAddress.getLoopbackAddress())
    val host = Thread {
      repeat(2) { n ->
        server.accept().use { s ->
          val hello = s.getInputStream().bufferedReader().readLine()
          println("host end: got '$hello'")
          s.getOutputStream().write("ok host-1 attempt-${n + 1}\n".toByteArray())
          Thread.sleep(200)
        }
        println("host end: link ${n + 1} dropped")
      }
    }.apply { start() }
    val endpoint = com.jetbrains.thinclient.startup.ClientEndpoint(java.net.URI("tcp://127.0.0.1:${server.localPort}"))
    val handle = com.intellij.platform.split.connection.wire.ConnectionHandle("link-$clientName", ClientId(clientName))
    val connection = LifetimeDefinition()
    handle.wireState.advise(connection) { println("wire: $it") }
    com.jetbrains.thinclient.startup.ConnectionSettingsProvider.set(mapOf("name" to clientName))
    repeat(2) {
      val attempt = connection.createNested()
      val established = com.jetbrains.thinclient.startup.ConnectionEstablisher.establish(attempt, endpoint, null)
      val channel = com.intellij.platform.split.connection.wire.transport.channel.ConnectionChannel(attempt)
      channel.bind(established.connectionEndpoint)
      val session = channel.open(attempt)
      val result = com.intellij.platform.split.connection.wire.negotiation.ConnectionNegotiator.negotiate(handle.clientId,
        com.jetbrains.thinclient.startup.ConnectionSettingsProvider.current().parameters, session)
      println("negotiation: ${(result as? com.intellij.platform.split.connection.wire.negotiation.RuntimeState)?.hostInfo ?: result}")
      handle.attach(session)
      handle.onConnected()
      session.transport.read(ByteBuffer.allocate(16)) // the protocol reads until the host drops the link
      attempt.terminate()
    }
    println("connected ${handle.connectedCount} times")
    connection.terminate()
    host.join()
    server.close()
  }

  /**
   * The frontend's causality interceptor on a call to the backend: the request carries the client's clock and the
   * last queued request; the result is passed on once the backend's clock is reached here, or times out.
   */
  fun causality(timeoutMs: Long) = kotlinx.coroutines.runBlocking {
    val app = com.intellij.openapi.application.ApplicationManager.getApplication()
    val host = com.jetbrains.rider.protocol.InProcessProtocolHost("backend-1")
    app.protocolManager.protocolHosts.add(host)
    val db = fleet.kernel.DB("frontend").also { it.clockWaitTimeout = kotlin.time.Duration.parse("${timeoutMs}ms") }
    com.jetbrains.rhizomedb.DbContext.bound = db
    db.apply("frontend", 3)
    com.jetbrains.rdclient.requests.FrontendAsyncRequestExecutor.getInstance(host.session).enqueue(com.jetbrains.rdclient.requests.FrontendAsyncRequest("typing"))
    val interceptor = com.intellij.platform.kernel.frontend.split.ClientCausalityRequestInterceptor
    val request = interceptor.interceptCallRequest(fleet.rpc.core.RpcMessage.CallRequest("1", "Editor", "type", null, emptyMap()))
    println("request meta: ${request.meta}")
    fun result(backendAt: Long) = fleet.rpc.core.RpcMessage.CallResult("1", null, mapOf("serverClock" to
      kotlinx.serialization.json.Json.encodeToJsonElement(fleet.util.CompressedVectorClock.serializer(), fleet.util.CompressedVectorClock(mapOf("backend" to backendAt)))))
    db.apply("backend", 5)
    interceptor.interceptCallResult("Editor.type", result(5))
    println("result at backend clock 5: passed on (local clock ${db.clock.value.clock})")
    val late = launch { kotlinx.coroutines.delay(timeoutMs / 3); db.apply("backend", 6) }
    interceptor.interceptCallResult("Editor.type", result(6))
    late.join()
    println("result at backend clock 6: passed on once the change arrived")
    try {
      interceptor.interceptCallResult("Editor.type", result(9))
    } catch (e: fleet.rpc.client.RpcCausalityTimeout) {
      println("result at backend clock 9: ${e.message} after ${timeoutMs} ms (${e.cause?.message})")
    }
    app.protocolManager.protocolHosts.remove(host)
  }
}
