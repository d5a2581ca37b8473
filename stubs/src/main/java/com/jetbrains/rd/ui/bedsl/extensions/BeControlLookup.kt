// Stand-in for the UI DSL's control lookup (host code, not fetched): the control with an id in a control tree.
package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.BeContainer
import com.jetbrains.ide.model.uiautomation.BeControl

fun findBeControl(root: BeControl, id: String): BeControl? =
  if (root.id == id) root else (root as? BeContainer)?.children?.firstNotNullOfOrNull { findBeControl(it, id) }

inline fun <reified T : BeControl> tryGetBeControlById(root: BeControl, id: String): T? = findBeControl(root, id) as? T

inline fun <reified T : BeControl> getBeControlById(root: BeControl, id: String): T =
  tryGetBeControlById<T>(root, id) ?: throw IllegalStateException("No ${T::class.simpleName} with id '$id'")

/** The control with [id] under this one (extension form). */
@JvmName("getBeControlByIdIn")
fun BeControl.getBeControlById(id: String): BeControl = findBeControl(this, id) ?: throw IllegalStateException("No control with id '$id'")

@JvmName("tryGetBeControlByIdIn")
fun BeControl.tryGetBeControlById(id: String): BeControl? = findBeControl(this, id)
