package com.jetbrains.rdserver.unattendedHost

import com.intellij.ide.CliResult
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import org.apache.commons.cli.HelpFormatter
import org.apache.commons.cli.Option
import org.apache.commons.cli.Options
import java.io.PrintWriter
import java.io.StringWriter
import java.net.InetAddress

/** A command-line value the starter worked out, with why it had to, if it did. */
data class OptionWithError(val value: String, val error: String? = null)

/** The options of the starter without a lobby: the port (`-p`) and the address (`-l`) to listen on. */
internal fun buildNoLobbyStarterCliOptions(): Options = Options()
  .addOption(Option.builder("p").hasArg().argName("port").desc("port to listen on").build())
  .addOption(Option.builder("l").hasArg().argName("address").desc("address to listen on").build())

/** The usage of [options] after [message], as a failed command's result (also printed). */
internal fun printHelpAndExitWithError(message: String, options: Options): CliResult {
  val text = StringWriter()
  PrintWriter(text).use { HelpFormatter().printHelp(it, 100, "remote-dev-server", message, options, 2, 4, null, true) }
  System.err.println(text)
  return CliResult(1, text.toString())
}

/** Prints the links a client joins by, and the notes on how the starter worked them out. */
internal fun prettyPrintLinks(directLink: String, sshLink: String?, gatewayLink: String?, messages: List<String>) {
  val lines = listOfNotNull("Join link: $directLink", sshLink?.let { "Http link: $it" }, gatewayLink?.let { "Gateway link: $it" }) + messages
  val width = lines.maxOf { it.length }
  println("*".repeat(width + 4))
  lines.forEach { println("* ${it.padEnd(width)} *") }
  println("*".repeat(width + 4))
}

/** This machine's name, as clients reach it over SSH. */
internal fun getSshHostAddress(): String =
  InetAddress.getLocalHost().canonicalHostName ?: throw IllegalStateException("this machine has no host name")

/** The user the host runs as. */
internal fun getUserName(): String = System.getProperty("user.name") ?: throw IllegalStateException("no user name")

/** Runs the action with [actionId], as the menu would. */
internal fun invokeAction(actionId: String) {
  val action = ActionManager.getInstance().getAction(actionId) ?: throw IllegalArgumentException("no action $actionId")
  action.actionPerformed(AnActionEvent.createFromDataContext("UnattendedHost", null, DataContext.EMPTY_CONTEXT))
}

/** Checks that the IDE runs from a folder a custom install may use. */
internal object CustomInstallPathHelper {
  fun checkPath() {
    val home = com.intellij.openapi.application.PathManager.getHomePath() ?: return
    check(java.io.File(home).isDirectory) { "the IDE home $home is not a folder" }
  }
}

/** The control-center handler of the unattended host: the forwarded ports it shows. */
internal object UnattendedHostRemoteControlHandler {
  fun forwardedPortUiData(): List<String> = emptyList()
}

/** The starter that shows a dialog of the running host when a command line asks for one. */
class ShowDialogStarter : com.intellij.openapi.application.ModernApplicationStarter() {
  override suspend fun start(args: List<String>) {
    runRequestedDialog(args.getOrNull(1)).message?.let(::println)
  }
}

/** The unattended host's texts. Its callers keep their keys in their string tables. */
object CodeWithMeUnattendedHostBundle : com.intellij.DynamicBundle("messages.CodeWithMeUnattendedHostBundle")
