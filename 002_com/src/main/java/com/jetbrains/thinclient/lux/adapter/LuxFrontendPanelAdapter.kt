/*
 * Mirrors one Lux panel model onto its Swing panel and reports local changes back. Model
 * properties (sizes, cursor, local components, graphics configuration) are pushed into the panel
 * through `advise`/`view` subscriptions that end with the adapter's lifetime. In the other
 * direction, callers push the panel's on-screen position, size and visibility into the model. Size
 * updates after the first are merged in a `MergingUpdateQueue` and written on the EDT. Every
 * received or sent value is also reported to `signalListeners`, and log and signal names come from
 * a lazily decoded string table in the companion object.
 */
package com.jetbrains.thinclient.lux.adapter

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.asContextElement
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.registry.RegistryValue
import com.intellij.openapi.util.registry.RegistryValueListener
import com.intellij.platform.split.connection.U.J.U.J
import com.intellij.platform.split.connection.U.k.r
import com.intellij.ui.ScreenUtil
import com.intellij.util.ui.UIUtil
import com.intellij.util.ui.update.MergingUpdateQueue
import com.intellij.util.ui.update.Update
import com.jetbrains.rd.framework.impl.startAndAdviseSuccess
import com.jetbrains.rd.ide.model.LuxLayoutSource
import com.jetbrains.rd.ide.model.LxLocalComponent
import com.jetbrains.rd.ide.model.LxPanel
import com.jetbrains.rd.ide.model.LxWindow
import com.jetbrains.rd.platform.codeWithMe.lux.fromLx
import com.jetbrains.rd.platform.codeWithMe.lux.toLx
import com.jetbrains.rd.util.addUnique
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.local.LuxFrontendLocalComponentBinder
import com.jetbrains.thinclient.lux.rendering.LuxRenderer
import com.jetbrains.thinclient.lux.rendering.LuxRendererListener
import com.jetbrains.thinclient.lux.swing.LuxFrontendPanel
import com.jetbrains.thinclient.ui.addDisplayChangeListener
import com.jetbrains.thinclient.unattendedHost.toModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.GraphicsConfiguration
import java.awt.event.HierarchyEvent
import javax.swing.SwingUtilities

/**
 * Keeps a single Lux AWT panel on the frontend side in sync with its model.
 *
 * @property panel the AWT panel to manage
 * @property model the model of the panel
 */
class LuxFrontendPanelAdapter(
  private val lifetime: Lifetime,
  private val panel: LuxFrontendPanel,
  private val model: LxPanel
) {
  /**
   * Callers register here; each model value the adapter applies is passed to `signalReceived`, and
   * each value it writes to the model is passed to `signalSent`, in list order.
   */
  val signalListeners: MutableList<LuxFrontendPanel.LuxComponentSignalListener> = mutableListOf()

  private val clientService get() = LuxClientService.getInstance()

  private val logger = logger<LuxFrontendPanelAdapter>()

  /**
   * Its category is a decoded prefix plus the class name; when its trace level is on, model writes
   * log a `Throwable` to record the calling stack.
   */
  private val paranoidLogger: Logger =
    Logger.getInstance(decode(651853908, -651855606, 76475535816518L.toInt()) + LuxFrontendPanelAdapter::class.java.name)


  /**
   * Holds the merge delay for size updates in milliseconds; the listener in `init` passes later
   * changes of this value on to `resizingQueue`.
   */
  private val resizingTimespan: RegistryValue = Registry.get(decode(651853910, 651865498, 76475535816518L.toInt()))
  /**
   * Collects `ResizeUpdate`s so that a burst of panel resizes produces a single model write.
   */
  private val resizingQueue: MergingUpdateQueue = MergingUpdateQueue(
    decode(651853911, -651867144, 76475535816518L.toInt()),
    resizingTimespan.asInteger(),
    true,
    MergingUpdateQueue.ANY_COMPONENT
  )

  /**
   * Only set by `enableStatisticsGathering`; it stays null until that call succeeds.
   */
  var statisticsData: J? = null
    private set

  private val renderer: LuxRenderer = LuxRenderer(lifetime, panel, model.graphics)

  private fun notifyListenersReceived(name: String, value: Any?) {
    for (signalListener in signalListeners) {
      signalListener.signalReceived(name, value)
    }
  }

  private fun notifyListenersSent(name: String, value: Any?) {
    for (signalListener in signalListeners) {
      signalListener.signalSent(name, value)
    }
  }

  /**
   * The listener is added once and removed when the given lifetime ends.
   */
  fun addRendererListener(lifetime: Lifetime, listener: LuxRendererListener) {
    renderer.listeners.addUnique(lifetime, listener)
  }

  /**
   * Builds the Swing side of one local component, and `lifetime` is that entry's own lifetime from
   * `view` in `init`. The first registered binder whose `accept` returns true creates the
   * component. If none matches, only the received-signal notification happens and nothing is
   * added.
   */
  private fun bindLocalComponent(lifetime: Lifetime, lcModel: LxLocalComponent) {
    val key = 125903922037029L.toInt()
    if (logger.isTraceEnabled) logger.trace(
      decode(-1250724296, -1250721997, key) + lcModel::class.simpleName + decode(-1250724289, 1250748634, key) + model.location
    )
    notifyListenersReceived(decode(-1250724290, 1250723250, key), lcModel)
    val binder = LuxFrontendLocalComponentBinder.EP_NAME.extensionList.firstOrNull { it.accept(lcModel) } ?: return
    val component = binder.bind(lifetime, lcModel, panel)
    // Bounds and visibility are pushed into the component for as long as the entry's lifetime
    // lasts; `revalidate` makes the parent lay out again after a bounds change.
    lcModel.bounds.advise(lifetime) { bounds ->
      val boundsKey = 115360764200258L.toInt()
      if (logger.isTraceEnabled) logger.trace(
        decode(2057368187, -2057366060, boundsKey) + bounds + decode(2057368132, -2057365616, boundsKey) + lcModel.location
      )
      notifyListenersReceived(
        decode(2057368164, 2057357760, boundsKey) + lcModel.location + decode(2057368165, -2057355281, boundsKey), bounds
      )
      component.setBounds(fromLx(bounds))
      component.revalidate()
    }
    lcModel.visible.advise(lifetime) { v ->
      val visibleKey = 54712897684987L.toInt()
      if (logger.isTraceEnabled) logger.trace(
        decode(690696927, 690696751, visibleKey) + v + decode(690696957, -690694359, visibleKey) + lcModel.location
      )
      notifyListenersReceived(
        decode(690696926, 690695824, visibleKey) + lcModel.location + decode(690696921, 690695418, visibleKey), v
      )
      component.isVisible = v
    }

    // Adds the component only if the lifetime is still alive, and removes it from the panel when
    // that lifetime terminates.
    lifetime.bracketIfAlive({
                              panel.add(component)
                            }, {
                              panel.remove(component)
                            })
  }

  /**
   * Reads as false while the model has no value; setting it writes straight to the model.
   */
  var isVisible: Boolean
    get() = model.visible.valueOrDefault(false)
    set(v) {
      val key = 63559505043616L.toInt()
      if (logger.isTraceEnabled) logger.trace(
        decode(1715967928, 1715987752, key) + model.visible.valueOrNull + decode(1715967929, 1715983382, key) + v +
        decode(1715967910, -1715965326, key) + model.location
      )
      if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
      notifyListenersSent(decode(1715967911, 1715977270, key), v)
      // On `true` the renderer is refreshed before the flag is written, so anything advised on
      // `model.visible` runs after the refresh.
      if (v) {
        updateRenderer()
      }
      model.visible.set(v)
    }

  /**
   * Subscriptions are created in this order, and each ends with `lifetime`.
   */
  init {
    model.minimumSize.advise(lifetime) {
      val key = 40299962345388L.toInt()
      if (logger.isTraceEnabled) logger.trace(
        decode(-284208987, 284210142, key) + it + decode(-284208982, 284210558, key) + model.location
      )
      notifyListenersReceived(decode(-284208998, 284204516, key), it)
      panel.minimumSize = it.fromLx()
      panel.revalidate()
    }
    model.maximumSize.advise(lifetime) {
      val key = 76778685778744L.toInt()
      if (logger.isTraceEnabled) logger.trace(
        decode(-1850393588, 1850400058, key) + it + decode(-1850393538, 1850399210, key) + model.location
      )
      notifyListenersReceived(decode(-1850393587, 1850387384, key), it)
      panel.maximumSize = it.fromLx()
      panel.revalidate()
    }
    // Besides sizing the panel, a window model has its window packed to the new preferred size and
    // then moved or shrunk with `ScreenUtil.fitToScreen` so it stays on a screen.
    model.preferredSize.advise(lifetime) {
      val key = 70051853184023L.toInt()
      if (logger.isTraceEnabled) logger.trace(
        decode(-936584411, -936602373, key) + it + decode(-936584431, 936591045, key) + model.location
      )
      notifyListenersReceived(decode(-936584412, -936600768, key), it)
      panel.preferredSize = it.fromLx()
      panel.revalidate()
      panel.repaint()
      if (model is LxWindow) {
        SwingUtilities.windowForComponent(panel)?.run {
          pack()
          val rect = bounds
          ScreenUtil.fitToScreen(rect)
          bounds = rect
        }
      }
    }
    model.cursor.advise(lifetime) { newCursor ->
      notifyListenersReceived(decode(-1488430461, 1488425762, 19096913030579L.toInt()), newCursor)
      UIUtil.setCursor(panel, newCursor.fromLx())
    }

    // Both listeners are built with this panel, and the parent listener also gets the adapter's
    // lifetime.
    panel.addComponentListener(LuxPanelResizeListener(panel))
    panel.addHierarchyListener(LuxPanelParentListener(lifetime, panel))

    // The listener is registered with a disposable nested in `lifetime`, so it is removed when the
    // adapter's lifetime ends.
    resizingTimespan.addListener(object : RegistryValueListener {
      override fun afterValueChanged(value: RegistryValue) {
        resizingQueue.setMergingTimeSpan(value.asInteger())
      }
    }, lifetime.createNestedDisposable())

    // `view` calls `bindLocalComponent` for each entry with a lifetime that ends when that entry
    // is removed or `lifetime` ends.
    model.localComponents.view(lifetime) { lf, _, lcModel ->
      bindLocalComponent(lf, lcModel)
    }

    // Only the SHOWING_CHANGED flag matters here, and the renderer is refreshed only when the
    // panel becomes showing, not when it is hidden.
    panel.addHierarchyListener { e ->
      if (e.changeFlags and HierarchyEvent.SHOWING_CHANGED.toLong() != 0L) {
        if (panel.isShowing) {
          updateRenderer()
        }
      }
    }

    // Listens to a single named property, whose name comes from the string table, and ignores any
    // new value that is not a `GraphicsConfiguration`.
    panel.addPropertyChangeListener(decode(651853912, 651855515, 76475535816518L.toInt())) { e ->
      (e.newValue as? GraphicsConfiguration)?.run {
        val key = 118760755191886L.toInt()
        val config = toModel()
        if (logger.isTraceEnabled) logger.trace(
          decode(-614492302, -614475462, key) + model + decode(-614492301, 614480288, key) + config
        )
        model.graphicsConfiguration.set(config)
      }
    }

    // A display change does not pass the new configuration, so it is read from the panel on the
    // EDT and is skipped when the panel has none.
    addDisplayChangeListener(lifetime) {
      UIUtil.invokeLaterIfNeeded {
        panel.graphicsConfiguration?.toModel()?.let {
          val key = 20440357991477L.toInt()
          if (logger.isTraceEnabled) logger.trace(
            decode(-608632049, 608621464, key) + model + decode(-608632050, 608619137, key) + it
          )
          model.graphicsConfiguration.set(it)
        }
      }
    }
    // Any new graphics configuration written by either path above also refreshes the renderer.
    model.graphicsConfiguration.advise(lifetime) { updateRenderer() }
  }

  /**
   * `require` throws `IllegalArgumentException` unless the wire-stats check equals `r.PerEntity`.
   * That includes a null `getWireStats()`, because the safe call then yields null.
   */
  fun enableStatisticsGathering() {
    require(clientService.getWireStats()?.J() == r.PerEntity) {
      decode(1480068734, -1480089334, 54033503484282L.toInt())
    }
    statisticsData = clientService.getWireStats()!!.U(model.rdid)
  }

  /**
   * Reads `locationOnScreen`, so the panel must be showing; the Lx point is both reported to
   * listeners and written to `model.position`.
   */
  fun updatePositionForModel() {
    val key = 93104643346148L.toInt()
    val locationOnScreen = panel.locationOnScreen
    notifyListenersSent(decode(1657698785, 1657678858, key), locationOnScreen.toLx())
    if (logger.isTraceEnabled) {
      logger.trace(
        decode(1657698790, -1657698654, key) + model.position.valueOrNull + decode(1657698791, 1657667708, key) +
        locationOnScreen.toLx() + decode(1657698786, -1657693130, key) + model.location
      )
    }
    if (paranoidLogger.isTraceEnabled) {
      paranoidLogger.trace(Throwable())
    }
    model.position.set(locationOnScreen.toLx())
  }

  /**
   * Does nothing when the panel size already equals the model size. For panels laid out on the
   * frontend, it first makes the panel visible through the `isVisible` setter.
   */
  fun updateSizeForModel() {
    val size = panel.size.toLx()
    if (size != model.size.valueOrNull) {
      val modelHasNoSize = model.size.valueOrNull == null
      val panelIsFrontendPure = model.layoutSource == LuxLayoutSource.Frontend

      if (panelIsFrontendPure) {
        if (!isVisible) {
          isVisible = true
        }
      }
      // the first size and a zero merging timespan are applied at once, others go through the merging queue
      if (modelHasNoSize || resizingTimespan.asInteger() == 0) {
        // Example: the first size 800x600 is written at once; a later 810x600, with a non-zero
        // timespan, waits in the queue.
        doUpdateSizeForModel()
      } else {
        resizingQueue.queue(ResizeUpdate())
      }
    }
  }

  /**
   * Reads `panel.size` when it runs rather than when it was queued, so a merged update writes the
   * latest size.
   */
  private fun doUpdateSizeForModel() {
    val size = panel.size
    // Sizes of 1 or less in either dimension are never written. For example, 1x300 is dropped
    // while 2x300 is sent.
    if (size.width > 1 && size.height > 1) {
      val key = 22104573968755L.toInt()
      notifyListenersSent(decode(1622701682, 1622678297, key), size.toLx())
      if (logger.isTraceEnabled) logger.trace(
        decode(1622701693, 1622682213, key) + model.size.valueOrNull + decode(1622701680, 1622675435, key) +
        size.toLx() + decode(1622701685, -1622699103, key) + model.location
      )
      if (paranoidLogger.isTraceEnabled) {
        paranoidLogger.trace(Throwable())
      }
      model.size.set(size.toLx())
    }
  }

  /**
   * Does nothing once `lifetime` has terminated.
   */
  fun updateRenderer() {
    lifetime.executeIfAlive { renderer.updateRenderer() }
  }

  /**
   * Painting goes to the renderer and expects a `Graphics2D`; any other `Graphics` fails the cast.
   */
  fun paintComponent(g: Graphics) {
    renderer.draw(g as Graphics2D)
  }

  /**
   * Each instance gets a fresh identity object. Merging relies on `canEat`, which lets a
   * `ResizeUpdate` absorb any other pending `ResizeUpdate`.
   */
  private inner class ResizeUpdate : Update(Any()) {
    override fun run() {
      launchOnEDT {
        doUpdateSizeForModel()
      }
    }

    override fun canEat(update: Update): Boolean = update is ResizeUpdate
  }

  /**
   * Runs on the EDT with `ModalityState.any()`, so the block also runs while a modal dialog is
   * open. The job belongs to the lifetime's coroutine scope.
   */
  protected fun launchOnEDT(runnable: () -> Unit): Job =
    lifetime.coroutineScope.launch(Dispatchers.EDT + ModalityState.any().asContextElement()) {
      runnable()
    }

  /**
   * Calls `requestRepaint` on the model and runs the optional callback only when the call
   * succeeds.
   */
  internal fun forceHostToRepaint(repaintFinishCb: (() -> Unit)? = null) {
    val key = 8464607887150L.toInt()
    notifyListenersSent(decode(772655139, -772638621, key), null)
    if (logger.isTraceEnabled) logger.trace(decode(772655140, -772637051, key) + model.location)
    if (paranoidLogger.isTraceEnabled) paranoidLogger.trace(Throwable())
    model.requestRepaint.startAndAdviseSuccess(Unit) {
      val callbackKey = 97576705270734L.toInt()
      if (logger.isTraceEnabled) logger.trace(decode(656725229, -656708375, callbackKey) + model.location)
      if (repaintFinishCb != null) {
        // A registry flag decides whether the callback is posted later to the Swing event queue or
        // run directly inside the success handler.
        if (Registry.`is`(decode(656725230, 656708869, callbackKey))) {
          SwingUtilities.invokeLater { repaintFinishCb() }
        } else {
          repaintFinishCb()
        }
      }
    }
  }

  /**
   * Delegates to the renderer without caching.
   */
  internal val bitmapSizeInBytes: Long
    get() = renderer.bitmapSizeInBytes

  /**
   * Joins the class name, a separator from the string table, and the panel's `luxId`.
   */
  override fun toString(): String {
    return this::class.simpleName + decode(-1387292045, -1387289040, 28872157457784L.toInt()) + panel.luxId + ""
  }

  companion object {
    /**
     * `unpack` uses these as a repeating mask: position `j` in a segment uses `SEGMENT_MASKS[j %
     * 7]`.
     */
    private val SEGMENT_MASKS = intArrayOf(100, 31, 122, 32, 109, 9, 65)

    /**
     * `decode` uses the low byte of an entry's first char as an index into this table, which
     * yields the start offset for both running keys.
     */
    private val KEY_TABLE = intArrayOf(
      130, 223, 240, 28, 202, 137, 136, 161, 110, 25,
      219, 90, 13, 173, 32, 119, 124, 5, 87, 98,
      200, 189, 192, 145, 58, 114, 246, 229, 172, 254,
      104, 39, 125, 63, 218, 169, 248, 85, 37, 97,
      112, 4, 71, 117, 252, 241, 233, 140, 128, 221,
      167, 65, 232, 19, 35, 60, 54, 209, 144, 199,
      244, 194, 175, 108, 49, 190, 162, 123, 40, 116,
      217, 100, 179, 150, 143, 151, 206, 76, 207, 129,
      43, 68, 126, 29, 249, 17, 197, 201, 146, 70,
      62, 93, 103, 247, 153, 101, 227, 141, 91, 155,
      96, 237, 220, 170, 164, 158, 94, 2, 156, 22,
      69, 204, 133, 139, 106, 7, 51, 142, 251, 14,
      20, 61, 44, 27, 52, 215, 163, 216, 80, 105,
      226, 255, 148, 83, 47, 86, 15, 26, 31, 89,
      184, 122, 178, 53, 243, 115, 193, 177, 182, 171,
      12, 88, 152, 18, 208, 38, 185, 187, 79, 176,
      1, 84, 135, 132, 36, 77, 147, 212, 16, 50,
      250, 23, 210, 107, 234, 81, 236, 231, 159, 121,
      72, 235, 30, 168, 111, 8, 183, 195, 242, 230,
      9, 24, 245, 120, 78, 59, 134, 95, 33, 228,
      73, 55, 138, 57, 203, 224, 165, 41, 180, 64,
      102, 157, 186, 109, 222, 3, 6, 10, 253, 149,
      66, 46, 74, 225, 99, 239, 211, 191, 174, 214,
      154, 21, 113, 42, 188, 67, 34, 198, 205, 56,
      238, 75, 0, 160, 118, 196, 11, 213, 181, 48,
      166, 82, 45, 127, 92, 131
    )

    /**
     * The packed entries as unpacked in `init`; slots are addressed by `decode`.
     */
    private val encodedStrings: Array<String?>
    /**
     * A per-slot cache that `decode` fills on first use; it has the same size as `encodedStrings`.
     */
    private val decodedStrings: Array<String?>

    /**
     * The two `unpack` calls fill the array in sequence: the second starts at the count returned
     * by the first, so its entries follow directly.
     */
    init {
      val strings = arrayOfNulls<String>(55)
      val count = unpack("", 8, 54, strings, 0)
      unpack("", 29, 22, strings, count)
      encodedStrings = strings
      decodedStrings = arrayOfNulls(55)
    }

    /** Splits a packed string into length-prefixed segments and unmasks each of them into [into]. */
    private fun unpack(packed: String, firstLength: Int, key: Int, into: Array<String?>, start: Int): Int {
      // After the first segment, whose length is given, each segment is preceded by one char whose
      // code is that segment's length.
      var count = start
      var position = 0
      var length = firstLength
      while (true) {
        val chars = packed.substring(position, position + length).toCharArray()
        var j = 0
        do {
          // Each char is XORed with the segment key combined with the mask for its position.
          chars[j] = (chars[j].code xor (key xor SEGMENT_MASKS[j % SEGMENT_MASKS.size])).toChar()
          j++
        } while (j < chars.size)
        // `position` now points at the next length char; the loop ends once it reaches the end of
        // the packed string.
        into[count++] = String(chars).intern()
        position += length
        if (position >= packed.length) return count
        length = packed[position].code
        position++
      }
    }

    /** Decodes an entry of the string table on first use and caches the result. */
    private fun decode(index: Int, key: Int, seed: Int): String {
      // Caller arguments are folded with a constant into a 16-bit slot, and a cached result for
      // that slot is returned at once.
      val slot = (index xor seed xor 0xfffff716.toInt()) and 0xffff
      decodedStrings[slot]?.let { return it }
      val chars = encodedStrings[slot]!!.toCharArray()
      val offset = KEY_TABLE[chars[0].code and 0xff]
      val mixed = key xor seed
      // The two starting keys are the low and second-lowest bytes of `key xor seed`, each minus
      // the table offset and wrapped into 0..255. For example, 10 - 30 = -20 becomes 236.
      var evenKey = (mixed and 0xff) - offset
      if (evenKey < 0) evenKey += 256
      var oddKey = ((mixed and 0xffff) ushr 8) - offset
      if (oddKey < 0) oddKey += 256
      // Even and odd positions use separate running keys. After each char, its key is rotated
      // right by 3 bits within 8 bits and XORed with the decoded char. For example, a key of 9
      // rotates to 33 before the XOR.
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        } else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decoded = String(chars).intern()
      // Caching the interned result means each slot is decoded at most once, as long as no other
      // thread fills the same slot first.
      decodedStrings[slot] = decoded
      return decoded
    }
  }

}
