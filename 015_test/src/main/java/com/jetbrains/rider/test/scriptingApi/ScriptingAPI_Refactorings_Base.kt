/*
 * Drives refactoring wizards in tests by running an action that starts a refactoring, waiting for
 * the wizard page in the solution's refactoring interaction model, letting the caller edit it,
 * pressing continue and waiting for the refactoring to end. One variant subscribes reactively and
 * pumps messages; the other suspends on the EDT, awaiting each model value under a timeout. A
 * rename-page helper fills the new name and the rename-type option by control id.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.application.EDT
import com.intellij.openapi.project.Project
import com.intellij.util.application
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.rd.ui.bedsl.extensions.getBeControlById
import com.jetbrains.rd.ui.bedsl.extensions.tryGetBeControlById
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rd.util.threading.coroutines.nextNotNullValue
import com.jetbrains.rd.util.threading.coroutines.nextValue
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.model.refactorings.AbstractPage
import com.jetbrains.rider.model.refactorings.BeRefactoringsPage
import com.jetbrains.rider.model.refactorings.refactoringInteractionModel
import com.jetbrains.rider.projectView.solution
import java.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

fun withPageWithClickedNext(
  project : Project,
  pageActions : ((AbstractPage) -> Unit)? = null,
  function: () -> Unit
) {
  // Set when the lifetime of a non-null current refactoring terminates, which marks that
  // refactoring as finished.
  var refactoringDone = false
  val lifetimeDef = Lifetime.Eternal.createNested()
  val refactoringInteractionModel = project.solution.refactoringInteractionModel

  // Subscribing before function runs means the refactoring it starts cannot be missed.
  refactoringInteractionModel.currentRefactoring.viewNotNull(lifetimeDef.lifetime) { lifetime, refactoringInteraction ->
    lifetime.onTermination { refactoringDone = true }
    refactoringInteraction.wizardForm.view(lifetime) { lt, form ->
      form.page.viewNotNull(lt) { _, page ->
        pageActions?.invoke(page)
        // Continue is queued with invokeLater, so it runs after the page callback has returned.
        application.invokeLater {
          form.continueClicked.fire()
        }
      }
    }
  }
  try {
    function.invoke()
    // Pumps messages for up to 15 seconds and stops early once refactoringDone is true.
    pumpMessages(Duration.ofSeconds(15)) { refactoringDone }
  } finally {
    // Ends all the subscriptions above, even if function throws.
    lifetimeDef.terminate()
  }
}

suspend fun withPageWithClickedNextSuspending(
  project : Project,
  pageActions : ((AbstractPage) -> Unit)? = null,
  function: () -> Unit
) {
  withContext(Dispatchers.EDT) {
    function.invoke()

    val refactoringInteraction = withTimeoutAndDump("waitRefactoringStart", 15.seconds) {
      project.solution.refactoringInteractionModel.currentRefactoring.nextNotNullValue()
    }

    val refactoringWizardForm = withTimeoutAndDump("waitWizardForm", 15.seconds) {
      refactoringInteraction.wizardForm.nextNotNullValue()
    }

    val refactoringWizardPage = withTimeoutAndDump("waitWizardPage", 15.seconds) {
      refactoringWizardForm.page.nextNotNullValue()
    }

    pageActions?.invoke(refactoringWizardPage)

    refactoringWizardForm.continueClicked.fire()

    withTimeoutAndDump("waitRefactoringFinish", 15.seconds) {
      // Completion is detected when currentRefactoring next becomes null.
      project.solution.refactoringInteractionModel.currentRefactoring.nextValue { it == null }
    }
  }
}

internal fun AbstractPage.setNameAndTypeOnRenamePage(isFileRename: Boolean, newName: String, renameType: Boolean) {
  // The cast throws if the page is not a BeRefactoringsPage.
  val renamePage = this as BeRefactoringsPage
  val newNameTextBox = getBeControlById<BeTextBox>(renamePage.content, if (!isFileRename) "Rename.Name" else "RenameFile.Name")
  newNameTextBox.text.set(newName)
  // Absent checkbox yields null, so renameType is then ignored.
  val renameTypeCheckbox = tryGetBeControlById<BeCheckbox>(renamePage.content, "RenameFile.RenameType")
  renameTypeCheckbox?.property?.set(renameType)
}
