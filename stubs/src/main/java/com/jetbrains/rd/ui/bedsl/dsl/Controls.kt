// Stand-in for the remote-UI DSL's control builders and modifiers (host code, not fetched): each builds a
// BeControl that keeps its text, bound property and settings; bound properties are the callers' own.
package com.jetbrains.rd.ui.bedsl.dsl

import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeScrollbarPolicy
import com.jetbrains.rd.ui.bedsl.dsl.util.ValidationCheckResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.IPropertyView

class BeLabel(val text: IPropertyView<String>) : BeControl("label")
class BeCheckbox(val text: String, val checked: IProperty<Boolean>) : BeControl("checkbox")
class BeTextBox(override val text: IProperty<String>) : com.jetbrains.ide.model.uiautomation.BeTextBox(null) {
  val validationRules = mutableListOf<(String) -> ValidationCheckResult>()
}
class BeComboBox<T>(val selected: IProperty<T>, val items: List<T>, val presentation: (T) -> BeControl) : BeControl("combobox")

fun scrollablePanel(title: String?, policy: BeScrollbarPolicy, content: () -> BeControl): BeControl =
  BeControl("scrollablePanel($policy)", listOf(content()))

fun verticalGrid(builder: VerticalGridBuilder.() -> Unit): BeControl =
  BeControl("verticalGrid", VerticalGridBuilder().apply(builder).rows.toList())

fun verticalGrid(id: String, builder: SpanGridBuilder.() -> Unit): BeControl =
  BeControl("grid($id)", SpanGridBuilder().apply(builder).rows.map { BeControl("row", it.toList()) })

fun label(text: String): BeControl = BeLabel(com.jetbrains.rd.util.reactive.Property(text))

fun label(text: IPropertyView<String>, lifetime: Lifetime): BeControl = BeLabel(text)

fun checkbox(text: String, property: IProperty<Boolean>, lifetime: Lifetime): BeControl = BeCheckbox(text, property)

fun textBox(property: IProperty<String>, lifetime: Lifetime): BeTextBox = BeTextBox(property)

fun <T> combobox(property: IProperty<T>, lifetime: Lifetime, items: List<T>, presentation: (T) -> BeControl): BeControl =
  BeComboBox(property, items, presentation)

/** Checks each text the box takes; the result is kept by the box for the host to show. */
fun BeTextBox.withValidationRule(lifetime: Lifetime, rule: (String) -> ValidationCheckResult): BeTextBox =
  apply {
    validationRules.add(rule)
    text.advise(lifetime) { value -> rule(value).let { validationResult.set(com.jetbrains.ide.model.uiautomation.ValidationResult(it.states, it.message)) } }
  }

fun <T : BeControl> T.withMargin(left: Int, top: Int = 0, right: Int = 0, bottom: Int = 0): T =
  apply { margin = intArrayOf(left, top, right, bottom) }

fun <T : BeControl> T.withMinSize(size: Int): T = apply { minSize = size }

fun <T : BeControl> T.withMaxSize(size: Int): T = apply { maxSize = size }

fun <T : BeControl> T.withCustomTextStyle(style: BeFontStyle): T = apply { textStyle = style }
