/*
 * RdBalloon implements the platform Balloon by building a BeBalloon model and placing it in the
 * session's shared beBalloons map under a per-instance id, rather than painting a window itself.
 * show converts the content component to a BeBehaviorControl, picks a positioning context from the
 * tracker's component, subscribes to hide signals, then inserts the model and fires updateLayout.
 * hide, hide(ok), dispose, the model's hideWithResult signal and removal of the map entry all call
 * hideAndDispose, which runs its body once because it checks the nested lifetime first. Popup
 * listeners get beforeShown before the model is built and onClosed after the lifetime ends.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.ide.DataManager
import com.intellij.ide.ui.ShowingContainer
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonListener
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.status.InfoAndProgressPanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.PositionTracker
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ActionListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JLayeredPane

/**
 * Represents a remote copy of [Balloon] in Frontend.
 */
internal class RdBalloon(private val session: ClientAppSession, private val settings: RdBalloonSettings) : com.intellij.openapi.ui.popup.Balloon {
    /**
     * Holds the string tables used for trace messages, the shared logger and the id counter that
     * gives every instance a distinct map key.
     */
    companion object {
        private val encryptedStrings: Array<String?>

        init {
            // Loads the encoded string table from two chunks of length-prefixed segments
            val xorMask = intArrayOf(2, 31, 94, 111, 17, 49, 70)
            val strings = arrayOfNulls<String>(31)
            var count = 0
            var data = ""
            var length = data.length
            var segmentLength = 7
            var index = -1
            var key = 55
            var secondChunk = false
            // Each pass takes one segment, XORs each character with key xor xorMask[pos % 7] and
            // stores it interned. It then reads the next segment's length from the character right
            // after it. When the first chunk runs out, the loop switches once to the second chunk
            // with its own starting length and key, and stops when that chunk also runs out.
            while (true) {
                index++
                val chars = data.substring(index, index + segmentLength).toCharArray()
                var pos = 0
                do {
                    chars[pos] = (chars[pos].code xor (key xor xorMask[pos % 7])).toChar()
                    pos++
                } while (pos < chars.size)
                strings[count++] = String(chars).intern()
                index += segmentLength
                if (index < length) {
                    segmentLength = data[index].code
                    continue
                }
                if (secondChunk) break
                secondChunk = true
                data = ""
                length = data.length
                segmentLength = 28
                index = -1
                key = 66
            }
            encryptedStrings = strings
        }

        /**
         * Lazy cache parallel to encryptedStrings; a slot is filled the first time decryptString
         * asks for it and reused afterwards.
         */
        private val decryptedStrings = arrayOfNulls<String>(31)

        private val logger = Logger.getInstance(RdBalloon::class.java)
        /**
         * Shared by all instances, so balloonRdMapId values start at 1 and never repeat within the
         * process.
         */
        private val idCounter = AtomicInteger()

        private val decryptionTable = intArrayOf(
            113, 157, 146, 215, 176, 11, 28, 202, 166, 249,
            74, 175, 200, 209, 239, 148, 197, 66, 230, 62,
            120, 167, 164, 77, 20, 147, 152, 84, 33, 112,
            68, 58, 22, 59, 32, 103, 237, 138, 35, 13,
            6, 109, 19, 155, 39, 118, 107, 114, 210, 135,
            5, 37, 65, 181, 229, 9, 253, 85, 56, 163,
            208, 98, 244, 124, 198, 201, 141, 116, 217, 192,
            93, 137, 88, 150, 71, 73, 158, 119, 243, 4,
            64, 110, 26, 10, 131, 168, 240, 191, 72, 145,
            31, 14, 76, 87, 242, 136, 161, 38, 173, 1,
            45, 78, 196, 49, 21, 159, 143, 216, 254, 172,
            130, 156, 174, 162, 154, 0, 187, 55, 8, 133,
            205, 170, 126, 40, 60, 190, 238, 70, 236, 241,
            7, 25, 207, 203, 218, 194, 99, 199, 111, 251,
            123, 44, 34, 227, 224, 91, 36, 121, 127, 57,
            246, 101, 23, 106, 90, 54, 89, 232, 235, 47,
            69, 86, 169, 125, 213, 12, 82, 75, 96, 51,
            42, 234, 212, 228, 53, 132, 15, 220, 225, 222,
            180, 149, 94, 184, 219, 104, 46, 247, 245, 248,
            17, 189, 252, 179, 63, 61, 211, 151, 221, 160,
            178, 233, 48, 195, 134, 255, 188, 2, 108, 43,
            97, 226, 165, 250, 171, 81, 83, 204, 115, 79,
            100, 129, 27, 182, 30, 102, 92, 153, 41, 18,
            193, 186, 139, 3, 185, 80, 206, 105, 24, 16,
            29, 67, 95, 122, 140, 50, 144, 223, 177, 142,
            231, 52, 128, 183, 214, 117
        )

        /**
         * The slot is chosen from index, key and a fixed constant, masked to 16 bits. The first
         * stored character picks an offset from decryptionTable. Even and odd positions each use
         * their own rolling key, taken from the low and second bytes of seed xor key minus that
         * offset. After each character, its key is rotated right by 3 within 8 bits and XORed with
         * the decoded character.
         */
        private fun decryptString(index: Int, seed: Int, key: Int): String {
            val slot = (index xor key xor 0x3982) and 0xffff
            if (decryptedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                val offset = decryptionTable[chars[0].code and 0xff]
                val mixed = seed xor key
                var evenKey = (mixed and 0xff) - offset
                // Keeps the key in 0..255; for example a byte of 50 with an offset of 200 gives
                // -150, which becomes 106.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((mixed and 0xffff) ushr 8) - offset
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                decryptedStrings[slot] = String(chars).intern()
            }
            return decryptedStrings[slot]!!
        }
    }

    /**
     * Map shared by every balloon of this session; this instance owns only the entry under
     * balloonRdMapId, and removing that entry makes show's subscription hide the balloon.
     */
    private val beBalloons = BackendPopupModelHost.getInstance(session).uiModel.beBalloons

    /**
     * Created at construction as a child of the popup model host's lifetime. Every subscription
     * and the content conversion in show are bound to it, and isDisposed and wasFadedOut report
     * whether it has ended.
     */
    private val lifetimeDefinition = BackendPopupModelHost.getInstance(session).defineNestedLifetime()
    private val lifetime = lifetimeDefinition.lifetime

    private val balloonRdMapId = idCounter.incrementAndGet()
    /**
     * Stays null until show builds the model; while null, both revalidate overloads do nothing.
     */
    private var balloonBeModel: BeBalloon? = null

    /**
     * Copy-on-write iteration lets a listener add listeners while a fire method is looping, and
     * the set keeps a listener added twice from being notified twice.
     */
    private val myPopupListeners: MutableCollection<JBPopupListener> = CopyOnWriteArraySet()

    /**
     * Shows the balloon at specified position.
     *
     * @param target    the balloon target
     * @param preferredPosition preferred position of the balloon relative to the target point.
     */
    override fun show(target: RelativePoint?, preferredPosition: Balloon.Position?) {
        // A Static tracker holds a fixed point, so enrichContext takes the component from the
        // point itself instead of from the tracker.
        show(PositionTracker.Static(target), preferredPosition)
    }

    /**
     * Shows balloon with default parameters.
     */
    override fun show(pane: JLayeredPane?) {
        // A null pane throws here; otherwise the balloon is placed above the pane's top-left
        // corner.
        show(RelativePoint(pane!!, Point(0, 0)), Balloon.Position.above)
    }

    override fun showInCenterOf(component: JComponent?) {
        // A null component throws here. For a 400x200 component the anchor is (200, 100), using
        // integer division.
        val size = component!!.size
        show(RelativePoint(component, Point((size.width / 2), (size.height / 2))), Balloon.Position.above)
    }

    /**
     * Shows the balloon at position pointed out by [PositionTracker].
     *
     * @param tracker   the position tracker to track the target point
     * @param preferredPosition preferred position of the balloon relative to the target point.
     */
    override fun show(tracker: PositionTracker<Balloon>?, preferredPosition: Balloon.Position?) {
        val stringKey = 88747115877226L.toInt()
        logger.trace(decryptString(206697390 - 51396, -206697390 + 30696, stringKey))

        // Content flagged as a fake balloon returns before any listener is notified and before
        // isShown is set, so a later show call repeats these checks.
        if (settings.content.getClientProperty(InfoAndProgressPanel.FAKE_BALLOON) != null) {
            logger.trace(decryptString(206697390 - 51395, -206697390 + 42911, stringKey))
            return
        }
        if (settings.content.getClientProperty(NotificationsManagerImpl.NOTIFICATION_BALLOON_FLAG) != null) {
            logger.trace(decryptString(206697390 - 51394, -206697390 + 53015, stringKey))
            return
        }
        // Guards against a second show while the first is still visible; hideAndDispose resets the
        // flag.
        if (isShown) {
            logger.trace(decryptString(206697390 - 51393, 206697390 - 35212, stringKey))
            return  // Do not show twice
        }

        // Do not show when the target component is hidden
        if (tracker?.component?.isVisible == false) {
            // Only an explicit false returns here; a null tracker or a null component falls
            // through and the balloon is still shown.
            logger.trace(decryptString(206697390 - 51392, 206697390 - 57598, stringKey))
            return
        }
        // Listeners are notified before isShown is set and before the model exists.
        fireBeforeShown()
        isShown = true

        // With no tracker or no component the project is null, and ShowingContainer.getInstance
        // receives that null.
        val project =
            tracker?.component?.let { DataManager.getInstance().getDataContext(it).getProject() }
        showingContainer = ShowingContainer.getInstance(project)
        // The content is added here and removed in hideAndDispose; it stays in this container for
        // the whole time the balloon is shown.
        showingContainer?.add(settings.content)

        // The conversion is bound to this balloon's lifetime, so whatever it tracks stops when
        // hideAndDispose terminates it.
        val control = BeBehaviorControl(
            settings.content.toBeModel(
                TrackOptions(
                    session = session,
                    conversionContext = BeConversionContext.POPUP
                ),
                lifetime
            )
        )

        val beBalloon = BeBalloon(
            control,
            settings.toBeModel()
        )

        // May leave context unset: when the tracker yields no location, the editor has no control
        // id for this session, or no point context is found.
        enrichContext(beBalloon, tracker, preferredPosition)
        // Stored before the subscriptions and the map insert, so revalidate works as soon as show
        // proceeds past this point.
        balloonBeModel = beBalloon

        // Hide when the model requests it
        beBalloon.hideWithResult.advise(lifetime) { isOk ->
            val lambdaKey = 6262325414611L.toInt()
            if (logger.isTraceEnabled)
                logger.trace(decryptString(263057490 + 49908, 263057490 + 37222, lambdaKey) + isOk)
            hideAndDispose(isOk)
        }

        // Hide when this balloon's entry is removed from the map
        beBalloons.adviseAddRemove(lifetime) { e, key, it ->
            val lambdaKey = 27107265364166L.toInt()
            if (logger.isTraceEnabled)
                logger.trace(
                    decryptString(1726716180 + 57418, 1726716180 + 44583, lambdaKey) + e +
                        decryptString(1726716180 + 57419, 1726716180 + 41082, lambdaKey) + key
                )
            // Events for other balloons' keys, and the add event for this balloon's own key, are
            // only traced.
            if (key == balloonRdMapId && e == AddRemove.Remove) {
                if (logger.isTraceEnabled)
                    logger.trace(decryptString(1726716180 + 57412, 1726716180 + 29043, lambdaKey) + key)
                hideAndDispose(false)
            } else {
                logger.trace(decryptString(1726716180 + 57413, 1726716180 + 26692, lambdaKey))
            }
        }

        if (logger.isTraceEnabled)
            logger.trace(
                decryptString(206697390 - 51406, 206697390 - 54306, stringKey) + balloonRdMapId +
                    decryptString(206697390 - 51405, 206697390 - 49976, stringKey)
            )
        // Inserted after both subscriptions exist, so removing this entry at any later time
        // reaches the handler above until the lifetime ends.
        beBalloons[balloonRdMapId] = beBalloon
        // Layout is requested only after the model is in the map.
        beBalloon.updateLayout.fire()

        // The application-wide BalloonListener topic is told last, after the model is registered.
        balloonListener.balloonShown(this)
    }

    /**
     * Looks up the sync publisher on every access instead of caching it.
     */
    private val balloonListener: BalloonListener
        get() = ApplicationManager.getApplication().messageBus.syncPublisher(BalloonListener.TOPIC)

    /**
     * Sets beBalloon.context from the component under the point: editor text, editor gutter, or
     * any other component through the generic point lookup.
     */
    private fun enrichContext(beBalloon: BeBalloon, tracker: PositionTracker<Balloon>?, preferredPosition: Balloon.Position?) {
        // When the tracker cannot compute a location, the model keeps no context at all.
        val p = tracker?.recalculateLocation(this) ?: return
        val convertedPosition = BeUtil.toBePosition(preferredPosition)

        val c = if (tracker is PositionTracker.Static) p.originalComponent else tracker?.component

        when (c) {
            is EditorComponentImpl -> {
                // The generic point lookup is tried first, and its result is used only if it is
                // already an editor context.
                val pointContext = BeBackendContextProvider.getPointContext(session, p, null)
                if (pointContext is BePopupPositionEditorContext) {
                    beBalloon.context.set(pointContext)
                    return
                }

                // Otherwise the context is built from the editor's control id for this session;
                // without an id nothing is set.
                val editor = c.editor
                val controlId =
                    BackendEditorHost.textControlIdForSession(
                        editor,
                        session
                    ) ?: return

                // An anchor position stored on the editor gives an anchor context with its logical
                // line, column and leansForward; without one a plain editor context is used.
                val anchorVisualPosition =
                    editor.getUserData(PopupFactoryImpl.ANCHOR_POPUP_POSITION) as VisualPosition?
                val context = anchorVisualPosition?.let {
                    val anchorPosition = editor.visualToLogicalPosition(it)
                    BePopupPositionEditorAnchorContext(
                        BeEditorAnchor(anchorPosition.line, anchorPosition.column, anchorPosition.leansForward),
                        controlId,
                        convertedPosition
                    )
                } ?: BePopupPositionEditorContext(
                    controlId,
                    convertedPosition
                )

                beBalloon.context.set(context)
                return
            }
            is EditorGutterComponentEx -> {
                // Gutters of editors other than EditorImpl get no context, and the generic lookup
                // below is skipped as well.
                val editor = c.editor as? EditorImpl ?: return
                val controlId =
                    BackendEditorHost.textControlIdForSession(
                        editor,
                        session
                    ) ?: return

                // Only the line is derived from the original point's coordinates; the column is
                // always sent as 0.
                val originalPoint = p.originalPoint
                val context = BePopupPositionEditorGutterContext(
                    editor.xyToLogicalPosition(originalPoint).line,
                    0,
                    controlId,
                    convertedPosition
                )
                beBalloon.context.set(context)
                return
            }
            else -> {
            }
        }

        // Components other than the editor and gutter use the generic point context with the
        // preferred position, and nothing is set when it is null.
        val context = BeBackendContextProvider.getPointContext(
            session,
            p,
            preferred = convertedPosition
        ) ?: return

        beBalloon.context.set(context)
    }

    /**
     * Always reports zero size, and setBounds ignores any bounds passed to it.
     */
    override fun getPreferredSize() = Dimension(0,0)

    override fun setBounds(bounds: Rectangle?) {}

    override fun addListener(listener: JBPopupListener) {
        myPopupListeners.add(listener)
    }

    private fun fireBeforeShown() {
        for (each in myPopupListeners) {
            // Each listener gets its own event object.
            each.beforeShown(LightweightWindowEvent(this))
        }
    }

    private fun fireOnClosed(isOk: Boolean) {
        for (each in myPopupListeners) {
            each.onClosed(LightweightWindowEvent(this, isOk))
        }
    }

    /**
     * Closes with a not-OK result.
     */
    override fun hide() {
        logger.trace(decryptString(2095940370 - 34763, -2095940370 + 37986, 124208255124168L.toInt()))
        hideAndDispose(false)
    }

    override fun hide(ok: Boolean) {
        val stringKey = 120555080926954L.toInt()
        logger.trace(
            decryptString(-356117190 + 27180, 356117190 - 19495, stringKey) + ok +
                decryptString(-356117190 + 27181, 356117190 - 5789, stringKey)
        )
        hideAndDispose(ok)
    }

    /**
     * Order: reset isShown, remove the content, end the lifetime, notify listeners, drop the map
     * entry, then dispose through Disposer.
     */
    private fun hideAndDispose(isOk: Boolean) {
        val stringKey = 54935459967322L.toInt()
        logger.trace(decryptString(-1466673300 - 52900, 1466673300 + 33668, stringKey) + isOk)
        // Ignore repeated calls once the lifetime has been terminated
        if (lifetimeDefinition.isNotAlive)
            return logger.trace(decryptString(-1466673300 - 52899, 1466673300 + 43059, stringKey))
        logger.trace(decryptString(-1466673300 - 52898, 1466673300 + 46095, stringKey))
        // Reset before the lifetime ends, so wasFadedIn is already false when onClosed runs.
        isShown = false
        showingContainer?.remove(settings.content)

        // Terminating the lifetime also terminates its nested lifetimes
        logger.trace(decryptString(-1466673300 - 52897, -1466673300 - 35749, stringKey))
        // Terminating first cancels both subscriptions from show, so the map removal below does
        // not come back through the removal handler.
        lifetimeDefinition.terminate()

        // Listeners run with the lifetime already ended, so isDisposed is true inside onClosed.
        fireOnClosed(isOk)

        logger.trace(
            decryptString(-1466673300 - 52896, -1466673300 - 52160, stringKey) + balloonRdMapId +
                decryptString(-1466673300 - 52895, -1466673300 - 45010, stringKey)
        )
        // Dropping the entry removes this balloon from the session map; removing an id that is no
        // longer present only happens on paths the lifetime check has already stopped.
        beBalloons.remove(balloonRdMapId)

        // Disposer calls dispose on this instance, which enters hideAndDispose again and returns
        // early because the lifetime has ended.
        Disposer.dispose(this)
    }

    override fun setAnimationEnabled(enabled: Boolean) {}

    /**
     * True from show until hideAndDispose, not tied to any animation.
     */
    override fun wasFadedIn(): Boolean = isShown

    /**
     * Becomes true only once the lifetime ends, which happens only in hideAndDispose.
     */
    override fun wasFadedOut(): Boolean = !lifetime.isAlive

    override fun isDisposed(): Boolean = !lifetime.isAlive

    override fun setTitle(title: String?) {
        settings.setTitle(title)
    }

    /**
     * Disposing is the same as hiding with a not-OK result.
     */
    override fun dispose() {
        hideAndDispose(false)
    }

    override fun revalidate() {
        // Does nothing before show; afterwards each call fires another layout update on the model.
        balloonBeModel ?: return
        balloonBeModel?.updateLayout?.fire()
    }

    /**
     * The passed tracker is ignored; this only fires the same layout update as revalidate().
     */
    override fun revalidate(tracker: PositionTracker<Balloon>) {
        balloonBeModel ?: return
        balloonBeModel?.updateLayout?.fire()
    }

    fun setOnClickListener(onClickListener: ActionListener?) {
        myOnClickListener = onClickListener
    }

    private var myOnClickListener: ActionListener? = null

    /**
     * Set only in show after the early-return checks pass, and cleared in hideAndDispose.
     */
    private var isShown = false
    private var showingContainer: ShowingContainer? = null
}
