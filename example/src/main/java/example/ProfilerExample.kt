package example

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.dotCover.license.RiderDotCoverFeatureDisabler
import com.jetbrains.dotCover.license.RiderDotCoverLicenseWatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.DotCoverModel

/** Jobs of the profiler (010, in the build by packages) and coverage (011) plug-ins. */
fun runProfiler(args: List<String>) {
  when (args.firstOrNull()) {
    "coverage-licence" -> coverageLicence(args.getOrElse(1) { "solution" })
    "profiler-assistant" -> profilerAssistant(args.drop(1))
    else -> println("profiler jobs: coverage-licence <project name> | profiler-assistant <project folder> <prompt file>")
  }
}

/** The host creates the watcher its descriptor registers, hands it the coverage model and asks for a licence check. */
private fun coverageLicence(name: String) {
  val project = Project(name, null)
  val model = DotCoverModel()
  val lifetime = Lifetime.Eternal.createNested()
  RiderDotCoverLicenseWatcher().extensionCreated(lifetime, ClientProjectSession(project), model)
  println("coverage features of $name disabled before check: ${RiderDotCoverFeatureDisabler.isDisabled(project)}")
  model.licenseHost.checkLicense.fire(Unit)
  ApplicationManager.getApplication().invokeAndWait {}
  println("coverage features of $name disabled after check: ${RiderDotCoverFeatureDisabler.isDisabled(project)}")
  lifetime.terminate()
}

/** The host starts the assistant's command-line starter its descriptor registers, with the command name first. */
private fun profilerAssistant(args: List<String>) {
  val starter = com.jetbrains.dotTrace.ai.junie.JunieEntryPoint()
  kotlinx.coroutines.runBlocking { starter.start(listOf("dotTraceJunie") + args) }
  println("application exit requested: ${ApplicationManager.getApplication().exitRequested}")
}
