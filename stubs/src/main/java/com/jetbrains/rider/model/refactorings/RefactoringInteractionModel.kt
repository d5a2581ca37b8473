// Stand-in for the protocol model of backend refactorings (host code, not fetched): the refactoring running,
// its wizard form and page; the backend starts a refactoring with its page and, when continue is clicked,
// applies it with the page's values and ends it (its answer arrives later on the UI thread).
package com.jetbrains.rider.model.refactorings

import com.jetbrains.ide.model.uiautomation.BeControl
import com.intellij.util.application
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.OptProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rider.projectView.Solution
import java.util.WeakHashMap

open class AbstractPage(val title: String = "")

class BeRefactoringsPage(val content: BeControl, title: String = "") : AbstractPage(title)

class RefactoringWizardForm {
  val page = Property<AbstractPage?>(null)
  val continueClicked = Signal<Unit>()
}

class RefactoringInteraction {
  val wizardForm = OptProperty<RefactoringWizardForm>()
}

class RefactoringInteractionModel {
  val currentRefactoring = Property<RefactoringInteraction?>(null)

  /** The backend's part: shows [page]; on continue [apply] runs with it and the refactoring ends. */
  fun start(page: AbstractPage, apply: (AbstractPage) -> Unit) {
    val interaction = RefactoringInteraction()
    currentRefactoring.value = interaction
    val form = RefactoringWizardForm()
    form.continueClicked.advise(Lifetime.Eternal) {
      // the backend answers over the protocol: later, on the UI thread
      application.invokeLater {
        apply(page)
        if (currentRefactoring.value === interaction) currentRefactoring.value = null
      }
    }
    interaction.wizardForm.set(form)
    form.page.value = page
  }
}

private val models = WeakHashMap<Solution, RefactoringInteractionModel>()

val Solution.refactoringInteractionModel: RefactoringInteractionModel
  get() = synchronized(models) { models.getOrPut(this) { RefactoringInteractionModel() } }
