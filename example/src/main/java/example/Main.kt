package example

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.generator.nova.Declaration
import com.jetbrains.rd.generator.nova.EnumDeclaration
import com.jetbrains.rd.generator.nova.Ext
import com.jetbrains.rider.model.nova.debugger.browser.DebuggerWorkerToBrowserHubModel
import com.jetbrains.rider.model.nova.debugger.browser.FrontendToBrowserHubModel
import kotlinx.coroutines.runBlocking
import unnamed.VerboseIndentingLogger
import java.util.logging.ConsoleHandler
import java.util.logging.Level
import java.util.logging.SimpleFormatter

private const val USAGE = """usage: <job> [args]
  view <png file>                builds, routes and paints a small graph, a border point, the fit toggle
  split <protocol name>          the server and client suppliers hand the protocol back
  browser                        lists the declarations of the browser protocol models
  logger <trace|info> <message>  the verbose indenting logger at that level
  test-annotations [class] [method]  merged test settings, solution, timeout, platform match, mutes
  test-gold <file> <text>        writes the text as test output and compares it with the file's .gold
  test-gold-diff <expected> <actual>  the gold diff table of two files
  test-gold-xml <gold> <test> <node> [attr]  compares the xml nodes of two files
  test-errors <message>...       logged errors: known ones dropped, the rest collected and thrown together
  test-report [TestNG class]     runs the class with the build-server listener: service messages, retry files
  test-plan [class] [method]     name, settings, timeout, skip/mute plan and folders of one test
  test-solution <id>             looks a solution id up in the solution catalogues
  test-ansi <chunk>...           replays terminal output chunks (\e = ESC) and prints the screen lines
  test-stamp <folder> [url]      writes and checks the tool-cache stamp of a folder, the cache name of a URL
  test-nuget-config <test data> <fallback> <target> [--local-only]  fills the NuGet.config template
  test-tools                     the tool manager the environment selects and the tool groups it gives
  test-nuget-list <list> <cache folder>  NuGet packages listed, cached and missing
  test-find-solution <name>      the catalogue entry a solution name stands for
  test-process-cleanup <ms> <command>...  ends a real process: SIGTERM, then SIGKILL after the timeout
  test-lifecycle [folder] [--timeout]  a TestNG class on the framework's base class: app start, solution open/close, settings, timeout, logged errors
  test-templates [folder]        a TestNG class on the framework base: project template expanded and opened, renames, publish to a folder
  test-unit-tests [folder]       a TestNG test runs the solution's unit tests through the framework: build, session, results
  test-debugger [folder]         breakpoints set, a .NET session stopped at one: execution point, frame and locals dumped;
                                 an expression, a watch editor, the immediate window and the watches tree evaluated there
  test-unreal-engines [folder]   Unreal engines found under the user's Epic settings ([folder] as home), the ones tested
  jitsi-url <url>                the call-URL provider reads the URL set in the guest settings
  cwm-file-closed <guest>...     the host's file-closed update removes the first guest's active file from each guest's model
  cwm-balloon-ids                the host's notification ids for usage statistics
  coverage-licence <project>     the coverage licence watcher turns coverage off (stand-in refuses)
  profiler-assistant <dir> <prompt-file>  the assistant entry point runs its task on a project, prints the result
  profiler-configurations <project>  the profiling configurations manager follows the run configuration's runtime
  profiler-exe-paths <folder>    the memory profiler collects the executables of run configurations made from the folder
  licensing-bus <key=value>...   the value bus of part 002: subscriptions, mapped and combined keys, values
  ports <kind:target:counterpart>...  port forwarding: filters the ports by direction and side; validation
  jba-info [user]                the backend's account host asks the client's account service (stand-in: no sign-in, no licence)
  console-filters <text>         the backend's console filter host links the URLs in the text for a client; the client opens the first
  editor-sync                    the backend's editor states for a client and its undo spy (traced)
  diagnostics-logs               the backend collects its and its clients' logs into an archive (traced)
  project-view-data <path>       the data the backend gives an action on a client's project-view selection of a file (controller, guest)
  hover-doc <file> <offset> <link>  the backend's quick documentation for a client's editor at an offset, and a link (words as targets)
  quick-doc <offset> <text>      thin-client quick documentation at an offset, from the host's quick-doc model (a host end made for the run)
  remote-settings <page> <host>  the host's settings page offered to a client, the client's page, the host-label dropdown (traced)
  popup-chooser <index> <item>... a backend chooser popup over a list goes to the client, which chooses the item at the index
  lux-inspector <key>...         the Lux inspector lists the frontend's sent input events; its predicate follows the picked component
  notification-expiry [ms]       the backend's expiry task marks a client notification expired and ends its lifetime
  tool-window <client> <id> <tab>...  a client's copy of a host tool window: its tabs, activated and hidden for the client only
  project-view-tree <path>...    thin-client project view of a host pane's nodes: finds the last path, cuts the first two and pastes them into the top node
  ssh-agent <comment>...         the ssh-agent forwarder relays an identities request between two local sockets
  session <kind> <json file>     session descriptors (descriptor|client|product|connection|session) read and written as JSON
  thin-client-startup [project]  a stand-in project opened, the thin client's startup hands it to the stats collector
  host-link [client]             the thin client's connect steps against a loopback host end, a drop, a second connect
  causality [timeout ms]         the frontend's causality interceptor: clocks on a request, a result waits for the backend's clock
  drop-connection [client]       the host's internal action drops a remote client's two loopback connections
  turn [turnserver binary]       TURN allocate (nonce/auth retry), permission, channel bind, refresh on a local coturn; a wrong password refused"""

fun main(args: Array<String>) {
  when (args.firstOrNull()) {
    "turn" -> ConnectionExample.turn(args.drop(1))
    "drop-connection" -> ConnStackExample.dropConnection(args.drop(1))
    "causality" -> ConnStackExample.causality(args.getOrElse(1) { "500" }.toLong())
    "host-link" -> ConnStackExample.hostLink(args.getOrElse(1) { "client-1" })
    "thin-client-startup" -> ConnStackExample.thinClientStartup(args.getOrElse(1) { "remote-app" })
    "session" -> ConnectionExample.session(args.drop(1))
    "view" -> ViewExample.run(args.drop(1).toTypedArray())
    "split" -> split(args.getOrElse(1) { "split" })
    "browser" -> listOf(FrontendToBrowserHubModel, DebuggerWorkerToBrowserHubModel).forEach(::printModel)
    "logger" -> logger(args.getOrElse(1) { "trace" }, args.drop(2).joinToString(" "))
    "test-annotations" -> runTestFramework(listOf("annotations") + args.drop(1))
    "test-gold" -> runTestFramework(listOf("gold") + args.drop(1))
    "test-gold-diff" -> runTestFramework(listOf("gold-diff") + args.drop(1))
    "test-gold-xml" -> runTestFramework(listOf("gold-xml") + args.drop(1))
    "test-errors" -> runTestFramework(listOf("errors") + args.drop(1))
    "test-report" -> runTestFramework(listOf("report") + args.drop(1))
    "test-plan" -> runTestFramework(listOf("plan") + args.drop(1))
    "test-solution" -> runTestFramework(listOf("solution") + args.drop(1))
    "test-ansi" -> runTestFramework(listOf("ansi") + args.drop(1))
    "test-stamp" -> runTestFramework(listOf("stamp") + args.drop(1))
    "test-nuget-config" -> runTestFramework(listOf("nuget-config") + args.drop(1))
    "test-lifecycle" -> runTestFramework(listOf("lifecycle") + args.drop(1))
    "test-templates" -> runTestFramework(listOf("templates") + args.drop(1))
    "test-unit-tests" -> runTestFramework(listOf("unit-tests") + args.drop(1))
    "test-debugger" -> runTestFramework(listOf("debugger") + args.drop(1))
    "test-unreal-engines" -> runTestFramework(listOf("unreal-engines") + args.drop(1))
    "test-tools" -> runTestFramework(listOf("tools") + args.drop(1))
    "test-nuget-list" -> runTestFramework(listOf("nuget-list") + args.drop(1))
    "test-find-solution" -> runTestFramework(listOf("find-solution") + args.drop(1))
    "test-process-cleanup" -> runTestFramework(listOf("process-cleanup") + args.drop(1))
    "jitsi-url" -> runCollaboration(args.toList())
    "cwm-file-closed" -> runFileClosed(args.drop(1))
    "cwm-balloon-ids" -> runBalloonIds()
    "coverage-licence" -> runProfiler(args.toList())
    "profiler-assistant" -> runProfiler(args.toList())
    "profiler-configurations" -> runProfiler(args.toList())
    "profiler-exe-paths" -> runProfiler(args.toList())
    "licensing-bus" -> LicensingExample.bus(args.drop(1))
    "ports" -> BackendExample.ports(args.drop(1))
    "ssh-agent" -> BackendExample.sshAgent(args.drop(1))
    "jba-info" -> BackendExample.jbaInfo(args.getOrNull(1))
    "console-filters" -> EditorsExample.consoleFilters(args[1])
    "editor-sync" -> EditorsExample.editorSync()
    "diagnostics-logs" -> EditorsExample.diagnosticsLogs()
    "project-view-data" -> EditorsExample.projectViewData(args[1])
    "hover-doc" -> EditorsExample.hoverDoc(args[1], args[2].toInt(), args[3])
    "quick-doc" -> EditorsExample.quickDoc(args[1].toInt(), args[2])
    "remote-settings" -> EditorsExample.remoteSettings(args.getOrElse(1) { "Build" }, args.getOrElse(2) { "host" })
    "popup-chooser" -> PopupExample.chooser(args.drop(2), args.getOrNull(1)?.toInt() ?: 0)
    "lux-inspector" -> LuxExample.inspector(args.drop(1))
    "notification-expiry" -> NotificationExample.expiry(args.getOrNull(1)?.toLong() ?: 0)
    "project-view-tree" -> ProjectViewExample.tree(args.drop(1).ifEmpty { listOf("src/A.kt", "src/B.kt", "docs/readme.md") })
    "tool-window" -> ToolWindowExample.toolWindow(args.getOrElse(1) { "client" }, args.getOrElse(2) { "Build" }, args.drop(3))
    else -> println(USAGE)
  }
}

@Suppress("UNCHECKED_CAST")
private fun split(name: String) = runBlocking {
  val protocol = Protocol(name)
  val server = (SplitSuppliers.server(protocol) as suspend () -> IProtocol)()
  val client = (SplitSuppliers.client(protocol) as suspend () -> IProtocol)()
  println("server supplier -> $server (same: ${server === protocol})")
  println("client supplier -> $client (same: ${client === protocol})")
}

private fun printModel(model: Ext) {
  println("model ${model.name} extends ${model.root.name}")
  model.members.forEach { println("  $it") }
  for (declaration in model.declarations) {
    println("  $declaration" + if (declaration is EnumDeclaration) " ${declaration.constants}" else "")
    declaration.members.forEach { println("    $it") }
  }
}

private fun logger(level: String, message: String) {
  System.setProperty("java.util.logging.SimpleFormatter.format", "%4\$s: %5\$s%n")
  val jul = java.util.logging.Logger.getLogger("#com.jetbrains.rider.languages.fileTypes.csharp.indenter.ConsoleIndentingLogger")
  jul.useParentHandlers = false
  jul.level = if (level == "trace") Level.FINEST else Level.INFO
  jul.addHandler(ConsoleHandler().apply { this.level = Level.ALL; formatter = SimpleFormatter() })
  val logger = VerboseIndentingLogger()
  println("enabled: ${logger.isEnabled()}")
  logger.println(message)
}
