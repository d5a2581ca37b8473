// Stand-in for the remote-development platform's icon loading (host code, not fetched).
package com.jetbrains.rd.ui.icons

import com.intellij.ui.icons.CachedImageIcon
import com.jetbrains.rd.ide.model.IconModel
import javax.swing.Icon

/** The icon that [model] names. */
fun fromModel(model: IconModel): Icon = CachedImageIcon(model.path)

/** The same, called on the model. */
@JvmName("iconFromModel")
fun IconModel.fromModel(): Icon = fromModel(this)
/** The model naming this icon: its resource path; null for an icon loaded from no path. */
fun Icon.toModel(): IconModel? = (this as? CachedImageIcon)?.originalPath?.let { IconModel(it) }
