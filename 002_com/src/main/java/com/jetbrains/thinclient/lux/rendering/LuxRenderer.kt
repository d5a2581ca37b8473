package com.jetbrains.thinclient.lux.rendering

import com.jetbrains.rd.ide.model.LxDrawOperation
import com.jetbrains.rd.ide.model.LxDrawTextCommand
import com.jetbrains.rd.ide.model.LxFillRectCommand
import com.jetbrains.rd.ide.model.LxGraphics
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import java.util.concurrent.CopyOnWriteArrayList

/** Told of each draw operation of the host once it is drawn into the panel's buffer. */
interface LuxRendererListener {
  fun afterDrawOperationAppliedOnBuffer(operation: LxDrawOperation)
}

/** Draws the host's operations for one panel into a buffer the panel paints. */
class LuxRenderer(lifetime: Lifetime, private val panel: LuxFrontendPanel, graphics: LxGraphics) {
  val listeners: MutableList<LuxRendererListener> = CopyOnWriteArrayList()
  private var buffer: BufferedImage? = null

  val bitmapSizeInBytes: Long get() = buffer?.let { it.width.toLong() * it.height * 4 } ?: 0

  init {
    graphics.operations.view(lifetime) { _, _, operation -> apply(operation) }
  }

  /** Makes the buffer fit the panel again (new size or screen). */
  fun updateRenderer() {
    val width = panel.width.coerceAtLeast(1); val height = panel.height.coerceAtLeast(1)
    val old = buffer
    if (old == null || old.width != width || old.height != height) {
      buffer = BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB).also { image -> old?.let { image.createGraphics().drawImage(it, 0, 0, null) } }
    }
  }

  private fun apply(operation: LxDrawOperation) {
    val image = buffer ?: run { updateRenderer(); buffer!! }
    val g = image.createGraphics()
    try {
      when (val command = operation.command) {
        is LxDrawTextCommand -> g.drawString(command.text, command.x, command.y)
        is LxFillRectCommand -> g.fillRect(command.rect.x, command.rect.y, command.rect.width, command.rect.height)
      }
    } finally { g.dispose() }
    listeners.forEach { it.afterDrawOperationAppliedOnBuffer(operation) }
  }

  fun draw(g: Graphics2D) { buffer?.let { g.drawImage(it, 0, 0, null) } }
}
