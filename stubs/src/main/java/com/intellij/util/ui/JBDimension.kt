// Stand-in for the IDE platform's scaled dimension (host code, not fetched): a size scaled like JBUI.scale.
package com.intellij.util.ui

import java.awt.Dimension

class JBDimension(width: Int, height: Int) : Dimension(JBUI.scale(width), JBUI.scale(height))
