/*
 * AreaPainter builds two filled regions, one for BE controls and one for Lux controls, plus an
 * outline path, all in drawComponent's coordinates, and then paints them onto g. Callers pass
 * components one at a time to handleComponent, each with its ancestor chain. That method decides
 * whether the component's visible rectangle is added to a shape, cut out of one, or skipped. For
 * plain trees, tables and lists it hands off to renderer inspection. paint only reads the shapes
 * built so far, so it must run after every component has been handled. Registry keys and a client
 * property key come from decryptString, which caches each decoded entry.
 */
package com.jetbrains.thinclient.lux.service

import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.ui.JBColor
import com.intellij.util.containers.JBIterable
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.rd.ui.bindable.views.utils.BeControlsAccessibleJPanel
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Color
import java.awt.Component
import java.awt.Graphics2D
import java.awt.Rectangle
import java.awt.geom.Area
import java.awt.geom.GeneralPath
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.JTable
import javax.swing.JTree
import javax.swing.ListCellRenderer
import javax.swing.SwingUtilities

/**
 * drawComponent is the single coordinate space every rectangle is converted into, and g is only
 * touched by paint.
 */
private class AreaPainter(
  val drawComponent: Component,
  val g: Graphics2D,
) {
  /**
   * Union of BE control areas, with Lux controls nested inside BE controls and plain children of
   * Lux controls cut out.
   */
  private val beControlShape = Area()
  /**
   * Union of Lux control areas, with BE controls nested in Lux controls and plain children of Lux
   * controls cut out.
   */
  private val luxControlShape = Area()
  /**
   * Outlines of Lux controls that sit inside a BE control; paint strokes them with the BE color at
   * full opacity.
   */
  private val beControlLine = GeneralPath()

  fun handleComponent(component: JComponent, parents: JBIterable<Component>) {
    // The first element of parents is skipped, so this finds the nearest later element that is a
    // Lux or BE control. It is null when there is none, and both checks below then return false.
    val firstParent = parents.skip(1).find { isLuxControl(it) || isBeControl(it) }

    val isBeControl = isBeControl(component)
    val isLuxControl = isLuxControl(component)

    val isParentBeControl = isBeControl(firstParent)
    val isParentLuxControl = isLuxControl(firstParent)

    // If a BE control already has a BE control parent - no need to calculate and add
    // another rectangle. So just skip to the next component
    if (isBeControl && isParentBeControl) {
      return
    }

    // If LUx control already has a LUX control parent - no need to
    // calculate and add another rectangle
    if (isLuxControl && isParentLuxControl) {
      return
    }

    // Rectangle around the BE control
    if (isBeControl) {
      // visibleBounds uses only the on-screen part of the component, so clipped controls do not
      // paint past their viewport.
      val bounds = visibleBounds(component, drawComponent)
      beControlShape.add(Area(bounds))
      // We need to subtract the rectangle of the BE control from the Lux control shape.
      if (isParentLuxControl) {
        // Cutting the BE rectangle out keeps the two translucent fills from overlapping where a BE
        // control sits inside a Lux control.
        luxControlShape.subtract(Area(bounds))
      }
      return
    }

    if (isLuxControl) {
      val bounds = visibleBounds(component, drawComponent)
      luxControlShape.add(Area(bounds))
      // A LUX control inside a BE control is outlined and cut out of the BE control shape
      if (isParentBeControl) {
        beControlLine.append(bounds, false)
        beControlShape.subtract(Area(bounds))
      }
      return
    }

    // A plain component directly under a Lux control leaves a hole in both shapes, so neither
    // highlight covers it.
    if (isParentLuxControl) {
      val bounds = visibleBounds(component, drawComponent)
      luxControlShape.subtract(Area(bounds))
      beControlShape.subtract(Area(bounds))
      return
    }

    // Under a BE parent the whole area is already covered, so renderers are inspected only when
    // there is no BE ancestor.
    if (!isParentBeControl) {
      handleRenderersIfNeeded(component)
    }
  }

  fun handleRenderersIfNeeded(component: JComponent) {
    // The registry flag is read on every call; it decides between per-cell inspection and judging
    // the component by its first row.
    val preciseHighlighting =
      Registry.get(decryptString(1304670780 - 20251, 1304670780 - 25652, 132324952048952L.toInt())).asBoolean()
    when (component) {
      is JTree -> {
        for (row in 0..<component.getRowCount()) {
          val node = component.getPathForRow(row).lastPathComponent
          val renderer: Component = component.getCellRenderer().getTreeCellRendererComponent(
            component, node, false, false, true,
            row, false
          )
          // The renderer is a stamp with no real position, so it is given the row's bounds before
          // handleRenderer measures it.
          renderer.setBounds(component.getRowBounds(row))
          handleRenderer(component, renderer, node, preciseHighlighting)
          if (!preciseHighlighting) {
            // without precise highlighting only the first row is visited
            break
          }
        }
      }

      is JTable -> {
        for (row in 0..<component.getRowCount()) {
          for (col in 0..<component.getColumnCount()) {
            val value = component.getValueAt(row, col)
            val renderer = component.getCellRenderer(row, col).getTableCellRendererComponent(
              component, value, false, false,
              row, col
            )
            // includeSpacing is false, so the rectangle excludes the intercell gap.
            renderer.setBounds(component.getCellRect(row, col, false))
            handleRenderer(component, renderer, value, preciseHighlighting)
          }
          if (!preciseHighlighting) {
            // without precise highlighting only the first row is visited
            break
          }
        }
      }

      is JList<*> -> {
        val modelSize: Int = component.getModel().getSize()
        for (i in 0..<modelSize) {
          val value: Any? = component.getModel().getElementAt(i)
          @Suppress("UNCHECKED_CAST")
          val cellRenderer = component.getCellRenderer() as ListCellRenderer<Any?>
          val renderer = cellRenderer.getListCellRendererComponent(
            component, value, i, false,
            false
          )
          renderer.setBounds(component.getCellBounds(i, i))
          handleRenderer(component, renderer, value, preciseHighlighting)
          if (!preciseHighlighting) {
            break  // without precise highlighting only the first element is visited
          }
        }
      }
    }
  }

  fun handleRenderer(component: JComponent, rendererComponent: Component, nodeValue: Any?, preciseHighlighting: Boolean) {
    // A lazy pre-order walk over the renderer, itself included, keeping only visible Lux or BE
    // components.
    val childRelatedCaseTraverser = UIUtil.uiTraverser(rendererComponent).preOrderDfsTraversal().filter { it.isVisible }
      .filter { isLuxControl(it) || isBeControl(it) }
    // Precise mode adds one rectangle per matching subcomponent; otherwise one row decides the
    // colour of the whole visible component.
    if (preciseHighlighting && !isBeControlData(nodeValue)) {
      // Children of a freshly configured renderer have no bounds until it is laid out, and the
      // conversions below read those bounds.
      UIUtil.layoutRecursively(rendererComponent)
      // The renderer bounds came from the cell rectangle, so both are in the component's
      // coordinates; cells outside the viewport are skipped.
      val visibleComponentBounds = Rectangle(rendererComponent.bounds).intersection(component.visibleRect)
      if (visibleComponentBounds.isEmpty)
        return

      for (subComponent in childRelatedCaseTraverser) {
        val isBeControl = isBeControl(subComponent)
        val isLuxControl = isLuxControl(subComponent)
        val relatedControlShape: Area
        if (isBeControl) {
          relatedControlShape = beControlShape
        }
        else if (isLuxControl) {
          relatedControlShape = luxControlShape
        }
        else {
          continue
        }

        val subComponentBounds = Rectangle(subComponent.bounds)
        // The child rectangle is moved into renderer coordinates and clipped to the renderer size.
        // For example, a child at (5,5,200,20) in a 100x30 renderer becomes (5,5,95,20).
        val convertedBounds = SwingUtilities.convertRectangle(subComponent, subComponentBounds, rendererComponent)
          .intersection(Rectangle(0, 0, rendererComponent.width, rendererComponent.height))

        if (convertedBounds.isEmpty) {
          continue
        }

        // Adding the renderer origin moves the rectangle into the component's coordinates; with
        // the renderer at y=40, a child at y=5 ends up at y=45.
        val bounds = convertedBounds.apply {
          this.x += rendererComponent.x
          this.y += rendererComponent.y
        }
        val finalBounds = SwingUtilities.convertRectangle(component, bounds, drawComponent)
        relatedControlShape.add(Area(finalBounds))
      }
    }
    else {
      // This uses the visible rectangle of the whole tree, table or list, not the row, so one row
      // colours everything.
      val rendererBounds = visibleBounds(component, drawComponent)
      // first() gives null when nothing matches; both checks on it then fail, and only a BeControl
      // node value still selects the BE shape.
      val firstChild = childRelatedCaseTraverser.first()
      if (isBeControl(firstChild) || isBeControlData(nodeValue)) {
        beControlShape.add(Area(rendererBounds))
      }
      else if (isLuxControl(firstChild)) {
        luxControlShape.add(Area(rendererBounds))
      }
    }
  }

  private fun visibleBounds(component: JComponent, drawComponent: Component): Rectangle {
    val visibleBounds = Rectangle(component.visibleRect)
    return SwingUtilities.convertRectangle(component, visibleBounds, drawComponent)
  }

  fun paint() {
    // One key is shared by all four registry key lookups below.
    val stringKey = 9434698718678L.toInt()

    val luxControlColorValue =
      Registry.get(decryptString(-1344384990 - 21600, 1344384990 + 32209, stringKey))
    val luxControlAlphaValue =
      Registry.get(decryptString(-1344384990 - 21601, -1344384990 - 51505, stringKey))
    val luxControlColor = getColor(luxControlColorValue, luxControlAlphaValue)

    val beControlColorValue =
      Registry.get(decryptString(-1344384990 - 21602, -1344384990 - 42766, stringKey))
    val beControlAlphaValue =
      Registry.get(decryptString(-1344384990 - 21595, 1344384990 + 28123, stringKey))
    val beControlColor = getColor(beControlColorValue, beControlAlphaValue)


    // Lux is filled first and BE second, so BE wins where the two translucent fills overlap.
    if (!luxControlShape.isEmpty) {
      g.setColor(luxControlColor)
      g.fill(luxControlShape)
    }

    if (!beControlShape.isEmpty) {
      g.setColor(beControlColor)
      g.fill(beControlShape)
    }

    // The outline reuses the BE color with alpha forced to 255 so it stays visible over the fills.
    g.setColor(UIUtil.toAlpha(beControlColor, 255))
    g.draw(beControlLine)
  }

  private fun isBeControl(component: Component?): Boolean {
    if (component !is JComponent) {
      return false
    }

    // Any non-null value under this client property marks a component as a BE control, whatever
    // its class.
    if (component.getClientProperty(
        decryptString(1556063040 - 8389, 1556063040 + 9741, 78998889555051L.toInt())) != null) {
      return true
    }
    return component is BeControlsAccessibleJPanel
  }

  private fun isLuxControl(component: Component?): Boolean {
    return component is LuxFrontendPanel
  }

  private fun isBeControlData(data: Any?): Boolean {
    return data is BeControl
  }

  private fun getColor(color: RegistryValue, alpha: RegistryValue): Color {
    // asColor falls back to JBColor.MAGENTA when the registry value is not a usable color; alpha
    // then replaces the color's own alpha.
    val beControlColor = color.asColor(JBColor.MAGENTA)!!
    return UIUtil.toAlpha(beControlColor, alpha.asInteger())
  }

  private companion object {
    /**
     * Filled once in init, one entry per slot, and read only by decryptString.
     */
    private val encryptedStrings: Array<String?>
    /**
     * Filled lazily by decryptString, so each slot is decoded at most once.
     */
    private val decryptedStrings: Array<String?>

    // per-position masks used while unpacking the string table
    private val sectionMask = intArrayOf(114, 118, 52, 17, 4, 66, 66)

    // key selected by the low byte of an entry's first character
    private val keyTable = intArrayOf(
      109, 82, 156, 41, 202, 33, 90, 223, 189, 237, 135, 242, 75, 37, 116, 85,
      236, 245, 169, 161, 67, 155, 102, 94, 171, 47, 139, 234, 1, 255, 84, 246,
      76, 8, 250, 209, 4, 70, 61, 153, 183, 194, 176, 74, 105, 244, 106, 142,
      143, 254, 86, 20, 114, 40, 182, 217, 115, 44, 100, 0, 92, 38, 232, 188,
      27, 195, 207, 49, 197, 243, 154, 147, 212, 193, 26, 129, 226, 219, 83, 127,
      184, 198, 152, 128, 78, 17, 63, 87, 99, 191, 22, 53, 160, 233, 118, 205,
      123, 181, 31, 247, 218, 12, 59, 172, 248, 133, 252, 30, 36, 104, 164, 185,
      215, 111, 141, 200, 225, 96, 55, 220, 91, 126, 186, 122, 77, 101, 148, 216,
      175, 174, 144, 130, 117, 179, 214, 224, 190, 11, 18, 119, 211, 66, 48, 240,
      173, 62, 35, 178, 241, 65, 167, 19, 125, 57, 34, 71, 9, 46, 103, 93,
      239, 97, 228, 229, 15, 80, 124, 72, 108, 51, 13, 151, 177, 145, 14, 213,
      28, 5, 120, 121, 110, 131, 192, 158, 58, 43, 203, 251, 227, 137, 68, 32,
      168, 16, 50, 140, 89, 149, 238, 3, 136, 204, 162, 25, 79, 56, 206, 81,
      7, 39, 2, 64, 230, 187, 113, 60, 157, 170, 210, 199, 208, 166, 221, 42,
      253, 196, 23, 180, 138, 159, 249, 54, 231, 45, 52, 10, 69, 146, 24, 150,
      112, 107, 134, 132, 165, 222, 163, 88, 95, 29, 6, 73, 235, 98, 21, 201,
    )

    init {
      val strings = arrayOfNulls<String>(15)
      var count = 0
      // two packed sections; each entry after the first of a section is prefixed with its length
      var data = ""
      var entryLength = 13
      var mask = 32
      var pos = -1
      var secondSection = false
      while (true) {
        pos++
        val cs = data.substring(pos, pos + entryLength).toCharArray()
        var i = 0
        do {
          // Each character is XORed with the section mask combined with a per-position mask that
          // repeats every 7 characters.
          cs[i] = (cs[i].code xor (mask xor sectionMask[i % 7])).toChar()
          i++
        } while (i < cs.size)
        strings[count++] = String(cs).intern()
        pos += entryLength
        if (pos < data.length) {
          entryLength = data[pos].code
        }
        else if (!secondSection) {
          secondSection = true
          data = ""
          entryLength = 17
          mask = 55
          pos = -1
        }
        else {
          break
        }
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(15)
    }

    private fun decryptString(k1: Int, k2: Int, k3: Int): String {
      // The three arguments are reduced to a 16-bit slot index into the 15-entry tables.
      val slot = (k1 xor k3 xor 0x661D) and 0xFFFF
      if (decryptedStrings[slot] == null) {
        val cs = encryptedStrings[slot]!!.toCharArray()
        val key = keyTable[cs[0].code and 0xFF]
        val composite = k2 xor k3
        // kl and kh start as the low and high bytes of k2 xor k3 minus the table key, wrapped into
        // 0..255. For example, a low byte of 10 with key 20 gives -10, which becomes 246.
        var kl = (composite and 0xFF) - key
        if (kl < 0) kl += 256
        var kh = ((composite and 0xFFFF) ushr 8) - key
        if (kh < 0) kh += 256
        // Even positions use kl and odd positions use kh. After each character, its key is rotated
        // right by 3 bits within the byte and XORed with the decoded character, so each output
        // depends on every earlier character in its lane.
        for (i in cs.indices) {
          if (i % 2 == 0) {
            cs[i] = (cs[i].code xor kl).toChar()
            kl = (((kl ushr 3) or (kl shl 5)) xor cs[i].code) and 0xFF
          } else {
            cs[i] = (cs[i].code xor kh).toChar()
            kh = (((kh ushr 3) or (kh shl 5)) xor cs[i].code) and 0xFF
          }
        }
        // The decoded string is interned and cached, so later calls with the same slot return it
        // directly.
        decryptedStrings[slot] = String(cs).intern()
      }
      return decryptedStrings[slot]!!
    }
  }
}
