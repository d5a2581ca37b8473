// Stand-in for the remote-UI host's control model (host code, not fetched): a control keeps its layout settings,
// visibility, children and id (the protocol's UI controls of a backend dialog page are found by id), so a built panel can be walked and read.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property

open class BeControl(val kind: String, val children: List<BeControl> = emptyList(), val id: String? = null) {
  /** Margin left, top, right, bottom. */
  var margin: IntArray = IntArray(4)
  var minSize: Int? = null
  var maxSize: Int? = null
  var textStyle: BeFontStyle = BeFontStyle.REGULAR
  val visible: IProperty<Boolean> = Property(true)
  val enabled: IProperty<Boolean> = Property(true)
  var border: BeBorder? = null

  override fun toString(): String = if (children.isEmpty()) kind else "$kind${children}"
}
