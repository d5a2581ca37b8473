/*
 * Renders a settings page as plain text by locating it in the project's configurable tree,
 * building a breadcrumb title and walking its Swing component tree. The lookup search returns the
 * path leaf-first, the caller reverses it, and its last element is the page whose UI is created,
 * dumped and disposed. Each visible component becomes one line, and unrecognised containers are
 * descended into.
 */
package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableWithId
import com.intellij.openapi.options.OptionsBundle
import com.intellij.openapi.options.ex.ConfigurableExtensionPointUtil
import com.intellij.openapi.options.ex.ConfigurableWrapper
import com.intellij.openapi.project.Project
import java.awt.Component

/**
 * Depth-first search that stops at the first id match and appends to fullPath only while unwinding
 * after a success, so the list runs from the matched page up to the top-level configurable. Failed
 * subtrees add nothing.
 */
fun findConfigurable(
  configurableId: String,
  configurables: List<Configurable>,
  fullPath: MutableList<Configurable>
): Boolean {
  for (configurable: Configurable in configurables) {
    if (configurable is ConfigurableWithId && configurable.id == configurableId) {
      fullPath.add(configurable)
      return true
    }

    if (configurable is Configurable.Composite) {
      val configurables = configurable.configurables.toList()
      if (findConfigurable(configurableId, configurables, fullPath)) {
        fullPath.add(configurable)
        return true
      }
    }
  }
  return false
}

fun findConfigurablePath(configurableId: String, project: Project): List<Configurable> {
  val configurables = ConfigurableExtensionPointUtil.getConfigurables(project, true)

  val result = mutableListOf<Configurable>()

  if (findConfigurable(configurableId, configurables, result)) {
    // Reversing turns the leaf-first list into root-to-leaf order. A missing id yields an empty
    // list.
    return result.reversed()
  } else {
    return emptyList()
  }
}

/**
 * Only wrapped configurables with a group id get a group name, which is looked up in the options
 * bundle by a key built from that id.
 */
fun getGroupDisplayName(configurable: Configurable): String? =
  (configurable as? ConfigurableWrapper)?.extensionPoint?.groupId?.let {
    OptionsBundle.message("configurable.group.$it.settings.display.name")
  }

/**
 * A path [A in group g, B] gives "<name for g> > A > B", with the group name placed before its own
 * configurable.
 */
fun getFullConfigurableDisplayName(configurablePath: List<Configurable>) =
  configurablePath
    .flatMap {
      val groupName = getGroupDisplayName(it)
      if (groupName != null) listOf(groupName, it.displayName)
      else listOf(it.displayName)
    }
    .joinToString(" > ")

fun dumpConfigurable(
  configurableId: String,
  project: Project,
): String {
  val configurablePath = findConfigurablePath(configurableId = configurableId, project = project)
  val fullName = getFullConfigurableDisplayName(configurablePath)

  val result = StringBuilder()
  result.append(fullName).append('\n')
  result.append("-".repeat(50)).append('\n')

  // last() throws on an empty path, so the id must resolve to a configurable.
  val configurable = configurablePath.last()
  try {
    // When no component is created the result is an empty string, but the finally block still
    // disposes the UI resources.
    val component = configurable.createComponent() ?: return ""
    dumpComponent(component, result)
  } finally {
    configurable.disposeUIResources()
  }

  return result.toString()
}

fun dumpComponent(component: Component, builder: StringBuilder): Unit {
  // An invisible component is skipped together with all of its children.
  if (!component.isVisible) return

  // append returns the builder, so a non-null value means a known type was printed. Such
  // components are not descended into, which also hides everything inside a scroll pane.
  val printed: StringBuilder? = when (component) {
    is javax.swing.JTable -> {
      builder.append("Table()")
    }
    is com.intellij.ui.components.JBScrollPane -> {
      builder.append("Table()")
    }
    is com.intellij.openapi.actionSystem.ActionToolbar -> {
      builder.append("Toolbar()")
    }
    is javax.swing.JCheckBox -> {
      builder.append("CheckBox(${component.text}, selected: ${component.isSelected})")
    }
    is javax.swing.JRadioButton -> {
      builder.append("RadioButton(${component.text}, selected: ${component.isSelected})")
    }
    is javax.swing.JSeparator -> {
      builder.append("-".repeat(50))
    }
    is com.intellij.ui.SeparatorComponent -> {
      builder.append("-".repeat(50))
    }
    is javax.swing.JComboBox<*> -> { // don't they all implement JComboBox<T>?

      builder.append("ComboBox(${component.selectedItem}, ${component.itemCount} elements)")
    }
    is javax.swing.JButton -> {
      builder.append("Button(${component.text})")
    }
    is javax.swing.JSlider -> {
      val labels = (component.labelTable as java.util.Dictionary<*, javax.swing.JLabel>?)?.elements()
      val units = labels?.iterator()?.asSequence()?.toList()?.reversed()?.joinToString(",") { it.text } ?: ""
      builder.append("Slider(${component.value}, [${units}])")
    }
    is javax.swing.JEditorPane -> {
      // TODO This is some sort of hint!
      if (component.text?.startsWith("<html") == true) {
        // Keeps the text between the body tag and "</body>" and unescapes only &quot;. Multi-line
        // bodies get one space of indent per line.
        val body = component.text.substringAfter("<body").substringAfter(">").substringBefore("</body>").trimIndent().replace("&quot;", "\"")
        if (body.contains("\n")) {
          // A body "a\nb" becomes "Hint(", " a", " b", ")" on four lines.
          builder.append("Hint(\n ${body.split("\n").joinToString("\n ")}\n)")
        } else {
          builder.append("Hint($body)")
        }
      } else {
        // TODO &#160; => " ", "&lt;":"<", "&gt;": ">", "&nbsp;": " ", "&amp;": "&"
        builder.append("TextEditor(${component.text})")
      }
    }
    is javax.swing.JLabel -> {
      if (component.text?.startsWith("<html") == true) {
        // TODO is this really a hint?
        val body = component.text.substringAfter("<body").substringAfter(">").substringBefore("</body>").trimIndent().replace("&quot;", "\"")
        if (body.contains("\n")) {
          builder.append("Hint(\n ${body.split("\n").joinToString("\n ")}\n)")
        } else {
          builder.append("Hint($body)")
        }
      } else {
        // Non-empty text gives Label(text). Empty text gives the raw tooltip, or Label(?) if there
        // is none. Null text gives ToolTip(tooltip) or Label(?).
        builder.append(
          component.text
            ?.let { if(it.isNotEmpty()) "Label($it)" else component.toolTipText }
            ?: component.toolTipText?.let { "ToolTip($it)" }
            ?: "Label(?)"
        )
      }
    }
    is javax.swing.JTextField -> {
      builder.append("TextField(${component.text})")
    }
    else -> null
  }

  if (printed != null) {
    builder.append('\n')
  } else if (component is javax.swing.JComponent && component.components.isNotEmpty()) {
    component.components.forEach { dumpComponent(it, builder) }
  } else {
    // A leaf of an unknown type, or an empty container, is printed with its toString.
    builder.append(component.toString()).append('\n')
  }

}
