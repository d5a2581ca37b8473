// Stand-in for the protocol's UI controls (host code, not fetched): the controls of a backend dialog page,
// each with an id, text boxes and check boxes holding their values, containers holding children.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeContainer(id: String?, children: List<BeControl>) : BeControl("container", children, id)

open class BeTextBox(id: String?, initial: String = "") : BeControl("textBox", id = id) {
  open val text: com.jetbrains.rd.util.reactive.IProperty<String> = Property(initial)
  /** The outcome of the box's validation rules for its current text. */
  val validationResult = Property(BeValidationResult(ValidationStates.validationPassed, null))
}

class BeValidationResult(val state: ValidationStates, val message: String?)

class BeCheckbox(id: String?, val label: String, initial: Boolean = false) : BeControl("checkbox", id = id) {
  val property = Property(initial)
}
