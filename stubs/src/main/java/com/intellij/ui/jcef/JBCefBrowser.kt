// Stand-in for the IDE platform's embedded browser component (host code, not fetched): a browser and the panel it
// paints into.
package com.intellij.ui.jcef

import javax.swing.JPanel

class JBCefBrowser {
  val component: JPanel = MyPanel()

  class MyPanel : JPanel()
}
