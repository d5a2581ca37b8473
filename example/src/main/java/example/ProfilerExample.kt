package example

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.jetbrains.dotCover.license.RiderDotCoverFeatureDisabler
import com.jetbrains.dotCover.license.RiderDotCoverLicenseWatcher
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.DotCoverModel

/** Jobs of the profiler (010, not in the build yet) and coverage (011) plug-ins. */
fun runProfiler(args: List<String>) {
  when (args.firstOrNull()) {
    "coverage-licence" -> coverageLicence(args.getOrElse(1) { "solution" })
    else -> println("profiler jobs: coverage-licence <project name>")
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
