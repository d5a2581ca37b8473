/*
 * Test helpers that drive rename and generate refactorings in the IDE front end and wait for the
 * backend to finish. Most rename helpers place the caret on a symbol, trigger a rename action, and
 * fill the dialog pages through a callback passed to withPageWithClickedNext. Each page callback
 * keeps its own page counter to tell the pages apart. After the action they wait for the backend
 * and workspace model, and some also write all files to disk so later checks see the result.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.codeInsight.TargetElementUtil
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ex.ActionManagerEx
import com.intellij.openapi.application.impl.NonBlockingReadActionImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.psi.PsiElement
import com.intellij.refactoring.rename.RenameHandlerRegistry
import com.intellij.refactoring.rename.inplace.VariableInplaceRenameHandler
import com.jetbrains.ide.model.uiautomation.BeCheckbox
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.BeTreeGrid
import com.jetbrains.rd.ui.bedsl.extensions.getBeControlById
import com.jetbrains.rd.ui.bedsl.extensions.tryGetBeControlById
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdclient.actions.base.backendActionPerformed
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rdclient.util.idea.waitAndPump
import com.jetbrains.rider.model.refactorings.AbstractPage
import com.jetbrains.rider.model.refactorings.BeRefactoringsPage
import com.jetbrains.rider.model.refactorings.GenerateWindowModel
import com.jetbrains.rider.model.refactorings.generateViewProviderModel
import com.jetbrains.rider.projectView.solution
import com.jetbrains.rider.test.facades.solution.SolutionApiFacade
import com.jetbrains.rider.test.framework.frameworkLogger
import com.jetbrains.rider.test.framework.persistAllFilesOnDisk
import com.jetbrains.rider.test.framework.waitBackendAndWorkspaceModel
import java.time.Duration
import org.testng.Assert

/**
 * Passes the facade's project on to the project-based overload, so callers inside a solution
 * facade need not supply it.
 */
fun SolutionApiFacade.withPageWithClickedNext(pageActions: ((AbstractPage) -> Unit)? = null, function: () -> Unit) = 
    withPageWithClickedNext(project, pageActions, function) 

/**
 * Pumps messages until the grid's fake root has at least one child, giving up once the timeout has
 * passed.
 */
fun waitForTreeGridInit(treeGrid: BeTreeGrid, timeout: Duration = Duration.ofSeconds(2L)) = 
    Lifetime.eternal.waitAndPump({ treeGrid.fakeRoot.children.any() }, livenessSpan = timeout)

/**
 * Answers the generate window automatically: once a window appears, it lets pageActions edit it
 * and then fires OK. The flag is set when that window's lifetime ends.
 */
fun SolutionApiFacade.withGenerateWindowWithClickedOk(pageActions: ((GenerateWindowModel) -> Unit)? = null, function: () -> Unit) {
    var refactoringDone = false
    val lifetimeDef = Lifetime.eternal.createNested()

    // The handler must be registered before function() runs, or a window opened by function()
    // would be missed.
    project.solution.generateViewProviderModel.generateWindow.viewNotNull(lifetimeDef.lifetime) { lf, generateWindow ->
        lf.onTermination { refactoringDone = true }
        
        pageActions?.invoke(generateWindow)
        generateWindow.okClicked.fire()
    }
    try {
        function()

        // Pumps for up to 15 seconds until a shown window's lifetime has ended.
        pumpMessages(Duration.ofSeconds(15L)) { refactoringDone }
    } finally {
        // Terminating the nested lifetime removes the subscription, even if function() threw, so
        // later windows are not auto-confirmed.
        lifetimeDef.terminate()
    }
}

fun EditorImpl.defaultRefactoringRename(newName: String, renameFile: Boolean? = null) {
    withPageWithClickedNext(project!!, {
        val renamePage = it as BeRefactoringsPage
        // Only pages whose title contains "name" are filled in; other pages are passed through
        // unchanged. The rename-file checkbox is touched only when renameFile is not null.
        if (it.title.contains("name")) {
            (renamePage.content.getBeControlById("Rename.Name") as BeTextBox).text.set(newName)
            if (renameFile != null)
                (renamePage.content.getBeControlById("Rename.RenameFile") as BeCheckbox).property.set(renameFile)
        }
    }) {
        callActionAndHandlePopup("Refactorings.QuickListPopupAction") {
            executeItem("Rename")
        }
        waitBackendAndWorkspaceModel(project!!)
    }
    // Runs after the page flow returns, so the project model is settled before the caller checks
    // results.
    waitForProjectModelReady(project!!)
}

fun EditorImpl.inplaceRenameElementUnderCaret(newName: String) {
    // Enables live templates in tests for as long as the editor's disposable lives; in-place
    // rename runs as a template.
    TemplateManagerImpl.setTemplateTesting(disposable)
    // accept element names and referenced elements
    val flags = 3
    val psiElement: PsiElement? = TargetElementUtil.findTargetElement(this, flags)
    // The cast throws if the registry picks a handler other than the in-place variable one for
    // this context.
    val inplaceRenameHandler: VariableInplaceRenameHandler = RenameHandlerRegistry.getInstance().getRenameHandler(dataContext) as VariableInplaceRenameHandler
    inplaceRenameHandler.doRename(psiElement!!, this, dataContext)
    typeWithLatency(newName)

    // Ending the template state after typing commits the new name. The !! fails if no template was
    // started.
    val templateState = TemplateManagerImpl.getTemplateState(this)!!
    templateState.gotoEnd(false)

    // Waits for pending non-blocking read actions that the rename may have scheduled.
    NonBlockingReadActionImpl.waitForAsyncTaskCompletion()
}

fun renameUnrealSymbol(
    oldSymbolName: String,
    newSymbolName: String,
    renameFile: Boolean = false,
    addCoreRedirect: Boolean = true,
    editor: EditorImpl,
    logger: Logger,
) {
    logger.debug("Start renaming $oldSymbolName to $newSymbolName")

    // The caret goes before the word here, while the other helpers place it after the word.
    editor.setCaretBeforeWord(oldSymbolName)

    var pageNumber = 0
    withPageWithClickedNext(editor.project!!, {
        val page = it as BeRefactoringsPage
        val content = page.content
        // The first page sets the name and, if present, the rename-file checkbox. The second page
        // must have the core-redirect checkbox. A third page fails the test.
        when (pageNumber) {
            0 -> {
                val nameTextBox = content.getBeControlById("Rename.Name") as BeTextBox
                nameTextBox.text.set(newSymbolName)

                // tryGet returns null when the control is absent, so a missing checkbox is skipped
                // instead of failing.
                val renameFileCheckbox = content.tryGetBeControlById("Rename.RenameFile") as BeCheckbox?
                renameFileCheckbox?.property?.set(renameFile)
            }

            1 -> {
                val addCoreRedirectCheckbox = content.getBeControlById("ShouldCoreRedirect") as BeCheckbox
                addCoreRedirectCheckbox.property.set(addCoreRedirect)
            }

            else -> Assert.fail("Unexpected page $page")
        }

        pageNumber++
    }) {
        val dataContext = editor.dataContext
        executeAction("RenameElement", dataContext)
    }

    waitBackendAndWorkspaceModel(editor.project!!)
    // Writes editor contents to disk so file-based checks see the renamed text.
    persistAllFilesOnDisk()
}

fun EditorImpl.simpleRenameSymbol(
    oldSymbolName: String,
    newSymbolName: String,
    renameFile: Boolean = false,
) {
    frameworkLogger.debug("Start renaming $oldSymbolName to $newSymbolName")

    this.setCaretAfterWord(oldSymbolName)

    var pageNumber = 0
    withPageWithClickedNext(project!!, {
        // only the first page is filled in
        if (pageNumber > 0) return@withPageWithClickedNext
        val page = it as BeRefactoringsPage
        val content = page.content
        val nameTextBox = content.getBeControlById("Rename.Name") as BeTextBox
        nameTextBox.text.set(newSymbolName)

        val renameFileCheckbox = content.tryGetBeControlById("Rename.RenameFile") as BeCheckbox?
        renameFileCheckbox?.property?.set(renameFile)
        
        pageNumber++
    }) {
        val actionManager = ActionManagerEx.getInstanceEx()
        val action = actionManager.getAction("RenameElement")
        // Builds the event from the registered action with no input event and an empty place, then
        // dispatches it straight to the backend.
        val event = AnActionEvent.createFromAnAction(action, null, "", dataContext)
        backendActionPerformed("RenameElement", event)
    }

    waitBackendAndWorkspaceModel(project!!)
    persistAllFilesOnDisk()
}

fun EditorImpl.inlineRenameSymbol(
    oldSymbolName: String,
    newSymbolName: String,
) {
    frameworkLogger.debug("Start renaming $oldSymbolName to $newSymbolName")

    this.setCaretAfterWord(oldSymbolName)

    // Chooses Rename from the refactorings quick list and types the name into the editor, with no
    // dialog pages to handle.
    callActionAndHandlePopup("Refactorings.QuickListPopupAction") { 
        executeItem("Rename")
    }

    this.typeWithLatency(newSymbolName)
    
    waitBackendAndWorkspaceModel(project!!)
    persistAllFilesOnDisk()
}
