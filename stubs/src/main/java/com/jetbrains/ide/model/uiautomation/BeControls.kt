// Stand-in for the protocol's UI controls (host code, not fetched): the controls of a backend dialog page,
// each with an id, text boxes and check boxes holding their values, containers holding children.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.Property

class BeContainer(id: String?, children: List<BeControl>) : BeControl("container", children, id)

open class BeTextBox(id: String?, initial: String = "") : BeControlWithValidationOnProperty("textBox", id) {
  open val text: com.jetbrains.rd.util.reactive.IProperty<String> = Property(initial)
}

class BeCheckbox(id: String?, val label: String, initial: Boolean = false) : BeControl("checkbox", id = id) {
  val property = Property(initial)
}
