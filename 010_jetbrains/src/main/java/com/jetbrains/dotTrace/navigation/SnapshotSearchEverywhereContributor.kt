/*
 * Contributes dotTrace snapshot entries to the IDE's Search Everywhere popup. A goto session from
 * the Rider navigation service supplies the matching items, and a delegated classifier renders
 * them. Choosing an item opens the dotTrace tool window and replays that item through its own
 * search popup. A checkbox action flips the instance's everywhere flag, which is sent with each
 * name request and triggers a new search. Group titles, the checkbox label and the error text come
 * from a companion string table that is filled once when the class loads and decoded lazily, with
 * a cache, by decrypt.
 */
package com.jetbrains.dotTrace.navigation

import com.intellij.ide.actions.searcheverywhere.CheckBoxSearchEverywhereToggleAction
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributor
import com.intellij.ide.actions.searcheverywhere.SearchEverywhereContributorFactory
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.NlsContexts
import com.intellij.util.Processor
import com.jetbrains.dotTrace.DotTraceBundle
import com.jetbrains.dotTrace.RiderDotTraceToolWindowFactory
import com.jetbrains.dotTrace.anySnapshotActivated
import com.jetbrains.rd.ide.model.GotoKind
import com.jetbrains.rd.ide.model.GotoKindEnumKey
import com.jetbrains.rdclient.gotoType.ProtocolNavigationItem
import com.jetbrains.rider.globalNavigation.RdDotnetGotoService
import com.jetbrains.rider.globalNavigation.RiderSearchEverywhereClassifier
import com.jetbrains.rider.model.dotTraceHost
import com.jetbrains.rider.projectView.solution

import javax.swing.ListCellRenderer

/**
 * The element type is Any, but selection and rendering act only on ProtocolNavigationItem values.
 */
class SnapshotSearchEverywhereContributor(
    private val project: Project
) : SearchEverywhereContributor<Any> {

    override fun fetchElements(
        pattern: String,
        progressIndicator: ProgressIndicator,
        consumer: Processor<in Any>
    ) {
        // runProcess binds the blocking work to progressIndicator, so the popup's cancellation
        // reaches the name request inside.
        ProgressManager.getInstance().runProcess(
            {
                // The session is keyed by this contributor and the Snapshot goto kind, so later
                // searches from the same contributor reuse it.
                val gotoSession =
                    RdDotnetGotoService.getInstance(project).getOrBindGotoSession(this, GotoKindEnumKey(GotoKind.Snapshot))
                // Names are requested synchronously with the current checkbox state, and the
                // session caches the results for the item lookup below.
                for (itemName in gotoSession.requestNamesBlockingAndCacheGotoResults(pattern, everywhere)) {
                    // Items for each name are read under the session's navigation-item cache lock
                    // and handed to the consumer one by one.
                    gotoSession.processBoundItemsWithNavItemsCacheLock(
                        project,
                        itemName
                    ) { consumer.process(it) }
                }
            }, progressIndicator
        )
    }

    /**
     * The id is the simple class name, so renaming the class changes the provider id.
     */
    override fun getSearchProviderId(): String = javaClass.simpleName

    /**
     * Like the two messages below, the bundle key is first taken from the companion string table
     * by decrypt and then localized by DotTraceBundle.
     */
    override fun getGroupName(): String =
        DotTraceBundle.message(decrypt(1755289440 + 24668, -1755289440 - 26388, 47671597327845L.toInt()))

    override fun getFullGroupName(): String =
        DotTraceBundle.message(decrypt(-1027457730 - 10261, 1027457730 - 11138, 17556798834547L.toInt()))

    /**
     * This label is the text of the checkbox built in getActions.
     */
    @NlsContexts.Checkbox
    fun includeNonUserMethods(): String =
        DotTraceBundle.message(decrypt(1938525300 + 7606, 1938525300 + 5907, 19853277378673L.toInt()))

    /**
     * The platform uses this weight to order this group among other contributors' groups.
     */
    override fun getSortWeight(): Int = 475

    override fun showInFindResults() = false

    /**
     * A separate tab is offered only while the dotTraceHost model reports an activated snapshot.
     */
    override fun isShownInSeparateTab(): Boolean = project.solution.dotTraceHost.anySnapshotActivated

    /**
     * Returns true once a ProtocolNavigationItem has been handled. It returns false and logs an
     * error for any other type.
     */
    override fun processSelectedItem(selected: Any, modifiers: Int, searchText: String): Boolean = if (selected is ProtocolNavigationItem) {
        RiderDotTraceToolWindowFactory.show(project) {
            // With a null key nothing is executed, but the method still returns true.
            selected.key?.let { key ->
                val gotoBinding = Disposer.newDisposable()
                RdDotnetGotoService.getInstance(project)
                    .tryProlongSessionByKeyIfCurrentlyBound(gotoBinding, key)
                // Disposal comes after the sync call, so the prolonged binding is released only
                // after the item has executed.
                ApplicationManager.getApplication().invokeLater {
                    selected.searchPopup.itemExecuted.sync(selected.searchItemData)
                    Disposer.dispose(gotoBinding)
                }
            }
        }

        true
    } else {
        logger.error {
            // The decoded message is followed by the selected value's simple class name.
            decrypt(-1166785140 - 55043, -1166916210 + 48686, 19794337430745L.toInt()) + selected::class.simpleName + ""
        }
        false
    }

    override fun getElementsRenderer() = object : ListCellRenderer<Any> {
        // Each renderer object created by getElementsRenderer has its own classifier.
        private val impl = RiderSearchEverywhereClassifier()
            override fun getListCellRendererComponent(
            list: javax.swing.JList<out Any>?,
            value: Any?,
            index: Int,
            isSelected: Boolean,
            cellHasFocus: Boolean
        ): java.awt.Component? {
            // A null list or a value of any other type throws here instead of rendering.
            return impl.getListCellRendererComponent(
                list!!,
                value as? ProtocolNavigationItem ?: throw IllegalArgumentException(),
                index,
                isSelected,
                cellHasFocus
            )
        }
    }

    override fun getActions(onChanged: Runnable): List<AnAction> = listOf(
        object : CheckBoxSearchEverywhereToggleAction(includeNonUserMethods()) {
            override fun isEverywhere(): Boolean = everywhere

            // onChanged re-runs the search, so the next fetchElements sees the new flag.
            override fun setEverywhere(state: Boolean) {
                everywhere = state
                onChanged.run()
            }
        }
    )

    companion object {
        // Per-character masks applied to every segment of the packed string data.
        private val SEGMENT_MASKS = intArrayOf(105, 52, 110, 6, 68, 25, 2)

        // Start offsets for the second decoding pass, chosen by the first character of an entry.
        private val CHAR_SHIFTS = intArrayOf(
            204, 127, 189, 111, 34, 168, 5, 60, 69, 85,
            11, 255, 24, 106, 238, 134, 194, 120, 53, 232,
            65, 170, 253, 119, 7, 193, 212, 231, 37, 89,
            73, 149, 160, 205, 190, 12, 241, 95, 30, 244,
            179, 118, 254, 64, 175, 196, 140, 116, 18, 42,
            2, 143, 148, 206, 237, 48, 25, 68, 80, 78,
            176, 91, 207, 225, 211, 195, 155, 245, 90, 101,
            214, 46, 6, 247, 70, 126, 17, 217, 147, 198,
            172, 130, 197, 98, 186, 178, 222, 144, 88, 252,
            0, 47, 45, 4, 100, 226, 121, 76, 110, 230,
            40, 28, 103, 102, 173, 123, 182, 23, 67, 199,
            227, 96, 208, 248, 223, 113, 240, 142, 249, 213,
            71, 228, 56, 131, 57, 188, 216, 181, 138, 191,
            161, 41, 77, 152, 141, 201, 158, 156, 104, 43,
            26, 86, 75, 39, 107, 99, 133, 218, 135, 15,
            83, 84, 117, 200, 79, 234, 251, 159, 92, 150,
            62, 29, 21, 239, 93, 87, 220, 32, 81, 72,
            9, 235, 250, 61, 210, 122, 105, 184, 185, 221,
            137, 164, 162, 177, 203, 183, 108, 35, 219, 13,
            180, 187, 49, 22, 3, 38, 8, 174, 112, 97,
            153, 233, 229, 192, 243, 44, 66, 36, 165, 215,
            33, 20, 10, 151, 19, 128, 1, 145, 146, 52,
            132, 163, 171, 224, 157, 136, 125, 242, 124, 166,
            202, 154, 129, 51, 14, 109, 74, 16, 63, 209,
            55, 115, 58, 50, 169, 139, 54, 246, 82, 31,
            94, 236, 27, 167, 114, 59
        )

        // The table has fourteen slots, filled in order by the init block and addressed by the
        // index that decrypt computes.
        private val encryptedStrings: Array<String?> = arrayOfNulls(14)

        // This array runs parallel to encryptedStrings and caches each decoded entry at the same
        // index.
        private val decryptedStrings: Array<String?> = arrayOfNulls(14)

        // The block must come after the mask tables and arrays, because companion initializers run
        // in textual order.
        init {
            var count = unpackStrings("", 7, 55, 0)
            // The second call starts at the count returned by the first, so its entries follow the
            // first call's entries.
            unpackStrings("", 53, 69, count)
        }

        private val logger = Logger.getInstance(SnapshotSearchEverywhereContributor::class.java)

        // Splits packed data into segments, each led by its length, and unmasks them into the string table.
        private fun unpackStrings(packed: String, firstLength: Int, mask: Int, start: Int): Int {
            var count = start
            var length = firstLength
            var offset = 0
            while (true) {
                // Takes the current segment, whose length is either firstLength or the code of the
                // character that precedes it.
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (position in chars.indices) {
                    // Each character is XORed with mask combined with the mask at its position
                    // modulo seven. For example, position 9 uses the third mask.
                    chars[position] = (chars[position].code xor (mask xor SEGMENT_MASKS[position % 7])).toChar()
                }
                encryptedStrings[count++] = String(chars).intern()
                offset += length
                // Stops once the offset reaches the end of packed and returns the next free slot.
                if (offset >= packed.length) {
                    return count
                }
                // The character after a segment is its successor's length. It is skipped, not
                // stored.
                length = packed[offset].code
                offset++
            }
        }

        // Decodes and caches one entry of the string table.
        private fun decrypt(selector: Int, salt: Int, key: Int): String {
            // The three arguments are folded into a 16-bit index into the table.
            val index = (selector xor key xor 0x125c) and 0xffff
            // A cached entry is returned at once, so each entry is decoded at most once.
            decryptedStrings[index]?.let { return it }
            val chars = encryptedStrings[index]!!.toCharArray()
            // The starting shift is chosen by the low byte of the entry's first character.
            val shift = CHAR_SHIFTS[chars[0].code and 0xff]
            val mixed = salt xor key
            // Subtracting shift can go negative. For example, a low byte of 10 minus a shift of 20
            // gives -10, which wraps to 246.
            var low = (mixed and 0xff) - shift
            if (low < 0) {
                low += 256
            }
            var high = ((mixed and 0xffff) ushr 8) - shift
            if (high < 0) {
                high += 256
            }
            for (position in chars.indices) {
                if (position % 2 == 0) {
                    chars[position] = (chars[position].code xor low).toChar()
                    // The key byte is rotated right by three within eight bits and then mixed with
                    // the decoded character. Each character therefore depends on the one two
                    // places before it, and decoding must run in order.
                    low = (((low ushr 3) or (low shl 5)) xor chars[position].code) and 0xff
                } else {
                    chars[position] = (chars[position].code xor high).toChar()
                    high = (((high ushr 3) or (high shl 5)) xor chars[position].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            decryptedStrings[index] = decoded
            return decoded
        }
    }

    /**
     * This flag is shared between the checkbox action and fetchElements.
     */
    private var everywhere = false

    class Factory : SearchEverywhereContributorFactory<Any> {
        override fun createContributor(initEvent: AnActionEvent): SearchEverywhereContributor<Any> {
            val project = initEvent.project;

            // A null project in the event throws here.
            return SnapshotSearchEverywhereContributor(project!!)
        }
    }
}
