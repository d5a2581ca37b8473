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
  coverage-licence <project>     the coverage licence watcher turns coverage off (stand-in refuses)"""

fun main(args: Array<String>) {
  when (args.firstOrNull()) {
    "view" -> ViewExample.run(args.drop(1).toTypedArray())
    "split" -> split(args.getOrElse(1) { "split" })
    "browser" -> listOf(FrontendToBrowserHubModel, DebuggerWorkerToBrowserHubModel()).forEach(::printModel)
    "logger" -> logger(args.getOrElse(1) { "trace" }, args.drop(2).joinToString(" "))
    "coverage-licence" -> runProfiler(args.toList())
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
