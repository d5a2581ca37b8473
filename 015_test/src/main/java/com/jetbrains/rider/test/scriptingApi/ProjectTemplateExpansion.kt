package com.jetbrains.rider.test.scriptingApi

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.threading.coroutines.async
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.model.RdExpandProjectTemplateInfo
import com.jetbrains.rider.model.RdProjectTemplate
import com.jetbrains.rider.projectView.projectTemplates.utils.ProjectTemplatesExpanderUtils
import com.jetbrains.rider.test.framework.frameworkLogger
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.runBlocking
import java.time.Duration
import kotlin.test.fail

// Project templates as the scripting API uses them: a template named by id (and version), the parameters a
// test leaves to defaults, and the expansion through the backend's template session.

/** A backend project template by id; a null version takes any installed version. */
data class TemplateIdWithVersion(val id: String, val version: String? = null)

/** Sets the template's target framework parameter when one is given. */
fun assignTargetFrameworkParameter(parameters: HashMap<String, String>, targetFramework: String?) {
  if (targetFramework != null) parameters["Framework"] = targetFramework
}

/** Templates that ask for an authentication kind get none unless the test set one. */
fun assignDefaultAuthParameter(parameters: HashMap<String, String>) {
  parameters.putIfAbsent("auth", "None")
}

/** Pumps UI events until [deferred] completes and gives its value (its failure rethrown); fails after [timeout]. */
fun <T> runBlockingAndPump(deferred: Deferred<T>, timeout: Duration): T {
  if (!pumpMessages(timeout) { deferred.isCompleted }) {
    deferred.cancel()
    fail("Not completed in ${timeout.toMillis()} ms")
  }
  return runBlocking { deferred.await() }
}

/**
 * Expands the backend's template [templateId] with [parameters] at the location [projectCallback] gives for
 * it; what the backend wrote (project files, files to open, parameters assigned).
 */
fun expandProjectTemplate(templateId: TemplateIdWithVersion, parameters: HashMap<String, String>,
                          projectCallback: (RdProjectTemplate) -> ProjectTemplateLocation): RdExpandProjectTemplateInfo {
  val session = ProjectTemplatesExpanderUtils.startSession()
  val template = session.templates.firstOrNull { it.id == templateId.id && (templateId.version == null || it.version == templateId.version) }
    ?: fail("No project template $templateId among ${session.templates.map { "${it.id} ${it.version}" }}")
  val location = projectCallback(template)
  frameworkLogger.info("Expand project template ${template.id} into ${location.projectDirectory}")
  val result = runBlockingAndPump(Lifetime.eternal.async { expandTemplateResult(session, template, location, parameters) }, Duration.ofSeconds(30))
  return result.info ?: fail("Project template ${template.id} not expanded: ${result.errorMessage}")
}
