/*
 * Builds a popup-menu model for the intention actions available in an editor, and serves that
 * model's execute, preview and submenu-expand requests. Converting an action assigns it a fresh id
 * from idCounter and records it in actionsById; top-level items are also recorded in itemsById.
 * Later requests arrive carrying only such an id and are resolved through these maps, so
 * createModel must run before any request can succeed. Execution and preview both look up the
 * editor's PSI file under a read action with documents committed, then hand it to the platform's
 * intention machinery. Log texts are kept in a masked table and unmasked on first use.
 */
package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.codeInsight.intention.CustomizableIntentionAction
import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.IntentionActionDelegate
import com.intellij.codeInsight.intention.PriorityAction
import com.intellij.codeInsight.intention.impl.CachedIntentions
import com.intellij.codeInsight.intention.impl.IntentionActionWithTextCaching
import com.intellij.codeInsight.intention.impl.ShowIntentionActionsHandler
import com.intellij.codeInsight.intention.impl.preview.IntentionPreviewComputable
import com.intellij.codeInspection.actions.RunInspectionIntention
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ReadConstraint
import com.intellij.openapi.application.constrainedReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.progress.Cancellation
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.rd.util.setSuspendPreserveClientId
import com.intellij.openapi.util.Iconable
import com.intellij.psi.util.PsiUtilBase
import com.jetbrains.ide.model.popups.RdCustomizableIntentionActionProperties
import com.jetbrains.ide.model.popups.RdDefaultPopupWindowContext
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import com.jetbrains.ide.model.popups.RdPopupMenuItemKind
import com.jetbrains.ide.model.popups.RdPopupMenuItemPriority
import com.jetbrains.ide.model.popups.RdPopupMenuModel
import com.jetbrains.ide.model.popups.RdPopupMenuModelItem
import com.jetbrains.ide.model.popups.RdPopupMenuModelItems
import com.jetbrains.ide.model.popups.RdPopupSubmenuModel
import com.jetbrains.rd.ui.icons.toModel
import com.jetbrains.rd.ui.util.getStringPresentation
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.toRichAttributedText
import com.jetbrains.rdserver.ui.feelLuckUi.BackendFeelLuckyUiHelper

import javax.swing.Icon

class AltEnterMenu(
  private val session: ClientProjectSession,
  private val editor: Editor
) {
  /**
   * Holds only items converted from CachedIntentions, never submenu or child items, so a lookup
   * here also tells whether an id was a top-level entry.
   */
  private val itemsById = mutableMapOf<Int, IntentionActionWithTextCaching>()
  /**
   * Holds every converted action, top-level and child alike; executeItem and previewItem resolve
   * ids only through this map.
   */
  private val actionsById = mutableMapOf<Int, IntentionAction>()

  /**
   * The model starts with an empty item list and is filled inside apply; isPrepared is set to true
   * last, so by the time it reads true the items and all request handlers are already in place.
   */
  fun createModel(lifetime: Lifetime, cachedIntentions: CachedIntentions): RdPopupMenuModel {
    return RdPopupMenuModel(
      emptyList(),
      RdDefaultPopupWindowContext(),
      null,
      true,
      true
    ).apply {
      // Converting here populates itemsById and actionsById as a side effect, which the handlers
      // bound below depend on.
      val items = convertItems(cachedIntentions, session)
      this.items.set(RdPopupMenuModelItems(items, 0, 0))

      // Both handlers capture this instance, so they resolve ids against the maps filled by this
      // object's conversions.
      executeItem.setSuspendPreserveClientId { requestLifetime, id -> executeItem(requestLifetime, id) }
      previewItem.setSuspendPreserveClientId { requestLifetime, id -> previewItem(requestLifetime, id) }

      // A submenu is built on demand from the expanded item's option actions; ids not found in
      // itemsById, such as child ids, are only logged and no submenu is set.
      expandSubmenu.viewNotNull(lifetime) { requestLifetime, expandRequest ->
        val cached = itemsById[expandRequest.expandedItem]
        if (cached == null) {
          LOG.debug(decryptString(-2046581444, 2046583952, 137239136581361L.toInt()) + expandRequest.expandedItem)
        }
        else {
          LOG.debug(decryptString(-2046581470, -2046575770, 137239136581361L.toInt()) + expandRequest.expandedItem)
          // The submenu gets only an execute handler and no preview handler, so its items can be
          // run but not previewed through it.
          val submenu = RdPopupSubmenuModel(null, true, true)
          // The option actions were already converted once as children in doConvertItem;
          // converting them again here gives them new ids, each still registered in actionsById.
          submenu.items.set(RdPopupMenuModelItems(convertItems(cached.optionActions, session), 0, 0))
          submenu.executeItem.setSuspendPreserveClientId { itemLifetime, id -> executeItem(itemLifetime, id) }
          submenu.isPrepared.set(true)
          expandRequest.submenu.set(submenu)
        }
      }

      isPrepared.set(true)
    }
  }

  /**
   * Returns null whenever the id is unknown, the request is no longer alive, the project or editor
   * is disposed, dumb mode forbids the action, no PSI file is found, or the preview result has no
   * model form.
   */
  suspend fun previewItem(requestLifetime: Lifetime, id: Int): RdIntentionPreviewInfo? {
    val action = actionsById[id] ?: return null
    // Open hints are cleared before the checks below, so they disappear even when the method then
    // returns null.
    HintManager.getInstance().hideAllHints()

    if (requestLifetime.isNotAlive) return null
    if (session.project.isDisposed) return null
    if (editor.isDisposed) return null

    // During indexing, only actions that the dumb service allows in the current context get a
    // preview.
    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(action)) return null

    // The read action waits until documents are committed, so the PSI file matches the editor text
    // being previewed.
    return constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      val psiFile = PsiUtilBase.getPsiFileInEditor(editor, session.project) ?: return@constrainedReadAction null

      // Child and submenu items are absent from itemsById, so their preview uses offset -1.
      val fixOffset = itemsById[id]?.fixOffset ?: -1
      val previewInfo = IntentionPreviewComputable(session.project, action, psiFile, editor, fixOffset).call()
      val model = previewInfo.toRd()
      // The message and the class name are built only when trace logging is enabled and the
      // preview could not be converted.
      if (model == null && LOG.isTraceEnabled) {
        LOG.trace(decryptString(-1718181711, 1718181890, 67217956352894L.toInt()) + previewInfo::class.java.simpleName +
                  decryptString(-1718181712, -1718175204, 67217956352894L.toInt()) + previewInfo)
      }
      model
    }
  }

  /**
   * The first matching list wins; an action present in both errorFixes and intentions is reported
   * as ErrorFix.
   */
  private fun CachedIntentions.getKind(action: IntentionActionWithTextCaching): RdPopupMenuItemKind {
    return when (action) {
      in errorFixes -> RdPopupMenuItemKind.ErrorFix
      in inspectionFixes -> RdPopupMenuItemKind.InspectionFix
      in intentions -> RdPopupMenuItemKind.Intention
      in gutters -> RdPopupMenuItemKind.Gutter
      in notifications -> RdPopupMenuItemKind.Notification
      else -> RdPopupMenuItemKind.Other
    }
  }

  /**
   * Null means the action gives no priority, leaving the order to the receiving side.
   */
  private fun IntentionAction.getPriority(): RdPopupMenuItemPriority? {
    // A delegating wrapper is unwrapped first, so a wrapped PriorityAction still reports its own
    // priority.
    val unwrappedAction = IntentionActionDelegate.unwrap(this)
    if (unwrappedAction !is PriorityAction) return null
    return when (unwrappedAction.priority) {
      PriorityAction.Priority.TOP -> RdPopupMenuItemPriority.TOP
      PriorityAction.Priority.HIGH -> RdPopupMenuItemPriority.HIGH
      PriorityAction.Priority.NORMAL -> RdPopupMenuItemPriority.NORMAL
      PriorityAction.Priority.LOW -> RdPopupMenuItemPriority.LOW
      PriorityAction.Priority.BOTTOM -> RdPopupMenuItemPriority.BOTTOM
    }
  }

  /**
   * Filtering happens before conversion, so unsupported actions never receive an id or an entry in
   * the maps.
   */
  private fun convertItems(cachedIntentions: CachedIntentions, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return cachedIntentions.allActions.filter { isSupported(it.action, session) }.map {
      convertItem(it, cachedIntentions.getIcon(it), cachedIntentions.getKind(it), session)
    }
  }

  /**
   * Registers the item under a new id in both maps and passes its option actions on as children.
   */
  private fun convertItem(
    item: IntentionActionWithTextCaching,
    icon: Icon?,
    kind: RdPopupMenuItemKind,
    session: ClientProjectSession,
  ): RdPopupMenuModelItem {
    // Each conversion takes a new id, so converting the same action twice yields two distinct ids.
    val itemId = idCounter.incrementAndGet()
    itemsById[itemId] = item
    val intention = item.action
    actionsById[itemId] = intention
    return intention.doConvertItem(itemId, icon, item.optionActions, kind, session)
  }

  /**
   * Converts plain actions with no children of their own, so nesting stops at one level below each
   * top-level item.
   */
  private fun convertItems(intentions: List<IntentionAction>, session: ClientProjectSession): List<RdPopupMenuModelItem> {
    return intentions.filter { isSupported(it, session) }.map { convertItem(it, emptyList(), session) }
  }

  /**
   * Used for child and submenu actions: it records the id only in actionsById and always uses kind
   * Other.
   */
  private fun convertItem(
    intention: IntentionAction,
    children: List<IntentionAction>,
    session: ClientProjectSession,
  ): RdPopupMenuModelItem {
    // The icon is requested with flags 0 and is used only when the action implements Iconable.
    val icon = if (intention is Iconable) intention.getIcon(0) else null

    val itemId = idCounter.incrementAndGet()
    actionsById[itemId] = intention
    return intention.doConvertItem(itemId, icon, children, RdPopupMenuItemKind.Other, session)
  }

  /**
   * Turns an action into a wire item; children are converted eagerly, and the has-children flag is
   * true only when the list is not empty.
   */
  private fun IntentionAction.doConvertItem(
    itemId: Int,
    icon: Icon?,
    children: List<IntentionAction>,
    kind: RdPopupMenuItemKind,
    session: ClientProjectSession,
  ): RdPopupMenuModelItem {
    // Display properties are sent only for customizable actions; for all others the field stays
    // null.
    val properties = if (this is CustomizableIntentionAction) {
      RdCustomizableIntentionActionProperties(
        this.isShowIcon, this.isSelectable, this.isShowSubmenu, this.tooltipText
      )
    }
    else null

    // Only the first string form of the action's shortcut set is sent, and an action id only when
    // the action is also an AnAction.
    return RdPopupMenuModelItem(
      itemId,
      icon?.toModel(),
      null,
      this.text.toRichAttributedText(),
      IntentionActionWithTextCaching.getShortcutSet(this)?.getStringPresentation()?.firstOrNull()?.toRichAttributedText(),
      tryGetActionId(this),
      null,
      null,
      false,
      true,
      children.isNotEmpty(),
      false,
      convertItems(children, session),
      kind,
      getPriority(),
      properties
    )
  }

  /**
   * Returns true without running anything when the id is unknown, the request lifetime has ended,
   * or the project or editor is disposed; returns false when dumb mode forbids the action or no
   * PSI file is found; otherwise returns the helper's result.
   */
  suspend fun executeItem(requestLifetime: Lifetime, id: Int): Boolean {
    // Child ids are found here as well, because every conversion writes to actionsById.
    val intention = actionsById[id] ?: return true
    HintManager.getInstance().hideAllHints()

    if (requestLifetime.isNotAlive) return true
    if (session.project.isDisposed) return true
    if (editor.isDisposed) return true

    if (!DumbService.getInstance(session.project).isUsableInCurrentContext(intention)) return false

    // Only the file lookup runs under the read action; the invocation below runs outside it.
    val psiFile = constrainedReadAction(ReadConstraint.withDocumentsCommitted(session.project)) {
      PsiUtilBase.getPsiFileInEditor(editor, session.project)
    } ?: return false

    // The token derived from the intention is handed to the UI helper, which runs the invocation
    // inside executeWithUiInteractionMarker.
    val uiInteractionToken = IntentionActionFeelLuckyUiMarker.createToken(intention)
    return BackendFeelLuckyUiHelper.getInstance(session.appSession).executeWithUiInteractionMarker(uiInteractionToken) {
      // Inside a non-cancelable section, cancellation checks do not stop the invocation partway
      // through once it has started.
      Cancellation.withNonCancelableSection().use {
        // The text is read once before invoking and passed along as the action's cached text.
        val cachedIntentionText = intention.text
        ShowIntentionActionsHandler.chooseActionAndInvoke(psiFile, editor, intention, cachedIntentionText)
      }
    }
  }

  /**
   * Only AnAction instances can have a registered id; any other intention yields null.
   */
  private fun tryGetActionId(intention: IntentionAction): String? {
    return if (intention is AnAction) ActionManager.getInstance().getId(intention) else null
  }

  /**
   * The controlling session accepts every action; any other session drops RunInspectionIntention
   * and accepts the rest.
   */
  private fun isSupported(action: IntentionAction, projectSession: ClientProjectSession): Boolean {
    return if (projectSession.isController) true
    else when (action) {
      is RunInspectionIntention -> false
      else -> true
    }
  }

  companion object {
    /**
     * Filled once when the companion is initialized; decryptString indexes into this table.
     */
    private val encryptedStrings: Array<String?> = unpackStrings()
    /**
     * Caches each unmasked string by table index, so a given entry is unmasked at most once.
     */
    private val decryptedStrings = arrayOfNulls<String>(20)

    // Builds the string table from two length-prefixed blobs, each masked with its own seed.
    private fun unpackStrings(): Array<String?> {
      val strings = arrayOfNulls<String>(20)
      val count = unpackBlob("", 7, 17, strings, 0)
      unpackBlob("", 31, 89, strings, count)
      return strings
    }

    /**
     * Segments are laid out as a character count followed by that many characters; only the first
     * segment's length comes from the firstLength argument, and each later length is the code of
     * the character just after the previous segment.
     */
    private fun unpackBlob(blob: String, firstLength: Int, seed: Int, out: Array<String?>, start: Int): Int {
      var count = start
      var length = firstLength
      // Starting at -1 lets the increment at the top of each loop skip the length character,
      // landing on the first character of the next segment.
      var position = -1
      while (true) {
        position++
        val chars = blob.substring(position, position + length).toCharArray()
        for (index in chars.indices) {
          // The mask repeats every 7 characters and is combined with the blob's seed, so the same
          // character in different blobs unmasks differently.
          chars[index] = (chars[index].code xor (seed xor packedMask(index))).toChar()
        }
        out[count++] = String(chars).intern()
        position += length
        // Returning the next free slot lets the second blob continue filling the table where the
        // first one stopped.
        if (position >= blob.length) return count
        length = blob[position].code
      }
    }

    /**
     * Gives a per-position mask that cycles with period 7 over character indices 0 through 6.
     */
    private fun packedMask(position: Int): Int = when (position % 7) {
      0 -> 39
      1 -> 49
      2 -> 52
      3 -> 121
      4 -> 113
      5 -> 101
      else -> 23
    }

    /**
     * Three keys are combined: the table and method keys pick the entry, while the stream and
     * method keys seed the two running byte keys.
     */
    private fun decryptString(tableKey: Int, streamKey: Int, methodKey: Int): String {
      // Masking with 0xffff keeps only the low 16 bits of the combined key as the index.
      val index = (tableKey xor methodKey xor 0xffff93dd.toInt()) and 0xffff
      // A cached result is returned as it is, so the stream key is used only on the first call for
      // an index.
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The shift comes from the low byte of the first character, looked up in the streamShift
      // table.
      val shift = streamShift(chars[0].code and 0xff)
      val mixed = streamKey xor methodKey
      // Even and odd positions use separate keys taken from the low and high bytes of the mixed
      // value; a negative result wraps into 0..255, for example a low byte of 10 with a shift of
      // 30 gives -20 + 256 = 236.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      // Each key changes after every character it is used on, so every position depends on all
      // earlier characters of the same parity.
      for (index2 in chars.indices) {
        if (index2 % 2 == 0) {
          chars[index2] = (chars[index2].code xor evenKey).toChar()
          // The key is rotated right by 3 within 8 bits, then XORed with the character just
          // produced, and masked back to a byte.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index2].code) and 0xff
        }
        else {
          chars[index2] = (chars[index2].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index2].code) and 0xff
        }
      }
      // The result is interned and stored, so later calls for the same index return the same
      // instance.
      val result = String(chars).intern()
      decryptedStrings[index] = result
      return result
    }

    /**
     * Maps a byte value to a shift amount; any value not listed, including 255, falls to the final
     * branch.
     */
    private fun streamShift(value: Int): Int = when (value) {
      0 -> 95
      1 -> 180
      2 -> 124
      3 -> 118
      4 -> 201
      5 -> 31
      6 -> 24
      7 -> 10
      8 -> 206
      9 -> 4
      10 -> 30
      11 -> 58
      12 -> 45
      13 -> 225
      14 -> 143
      15 -> 43
      16 -> 126
      17 -> 132
      18 -> 94
      19 -> 67
      20 -> 250
      21 -> 235
      22 -> 91
      23 -> 100
      24 -> 74
      25 -> 219
      26 -> 128
      27 -> 188
      28 -> 178
      29 -> 160
      30 -> 82
      31 -> 32
      32 -> 85
      33 -> 36
      34 -> 172
      35 -> 44
      36 -> 90
      37 -> 9
      38 -> 98
      39 -> 147
      40 -> 142
      41 -> 11
      42 -> 164
      43 -> 20
      44 -> 177
      45 -> 223
      46 -> 71
      47 -> 8
      48 -> 212
      49 -> 19
      50 -> 17
      51 -> 5
      52 -> 40
      53 -> 110
      54 -> 54
      55 -> 156
      56 -> 197
      57 -> 116
      58 -> 148
      59 -> 229
      60 -> 220
      61 -> 181
      62 -> 21
      63 -> 29
      64 -> 37
      65 -> 151
      66 -> 22
      67 -> 77
      68 -> 76
      69 -> 97
      70 -> 242
      71 -> 230
      72 -> 184
      73 -> 103
      74 -> 102
      75 -> 236
      76 -> 25
      77 -> 114
      78 -> 14
      79 -> 93
      80 -> 109
      81 -> 200
      82 -> 246
      83 -> 227
      84 -> 228
      85 -> 18
      86 -> 48
      87 -> 123
      88 -> 140
      89 -> 86
      90 -> 28
      91 -> 232
      92 -> 15
      93 -> 3
      94 -> 137
      95 -> 87
      96 -> 162
      97 -> 55
      98 -> 234
      99 -> 1
      100 -> 213
      101 -> 50
      102 -> 168
      103 -> 144
      104 -> 59
      105 -> 159
      106 -> 104
      107 -> 211
      108 -> 78
      109 -> 135
      110 -> 194
      111 -> 23
      112 -> 247
      113 -> 216
      114 -> 65
      115 -> 175
      116 -> 6
      117 -> 134
      118 -> 12
      119 -> 202
      120 -> 170
      121 -> 222
      122 -> 240
      123 -> 69
      124 -> 165
      125 -> 153
      126 -> 73
      127 -> 70
      128 -> 119
      129 -> 81
      130 -> 108
      131 -> 171
      132 -> 115
      133 -> 33
      134 -> 205
      135 -> 111
      136 -> 112
      137 -> 127
      138 -> 199
      139 -> 52
      140 -> 174
      141 -> 191
      142 -> 146
      143 -> 49
      144 -> 196
      145 -> 99
      146 -> 189
      147 -> 38
      148 -> 183
      149 -> 207
      150 -> 248
      151 -> 243
      152 -> 179
      153 -> 13
      154 -> 252
      155 -> 154
      156 -> 27
      157 -> 101
      158 -> 106
      159 -> 125
      160 -> 47
      161 -> 217
      162 -> 249
      163 -> 138
      164 -> 158
      165 -> 83
      166 -> 136
      167 -> 166
      168 -> 193
      169 -> 131
      170 -> 152
      171 -> 215
      172 -> 186
      173 -> 231
      174 -> 133
      175 -> 253
      176 -> 255
      177 -> 57
      178 -> 245
      179 -> 155
      180 -> 107
      181 -> 89
      182 -> 204
      183 -> 53
      184 -> 92
      185 -> 233
      186 -> 224
      187 -> 66
      188 -> 121
      189 -> 41
      190 -> 26
      191 -> 117
      192 -> 61
      193 -> 42
      194 -> 226
      195 -> 75
      196 -> 169
      197 -> 163
      198 -> 34
      199 -> 72
      200 -> 122
      201 -> 239
      202 -> 176
      203 -> 161
      204 -> 203
      205 -> 7
      206 -> 185
      207 -> 35
      208 -> 113
      209 -> 130
      210 -> 16
      211 -> 254
      212 -> 96
      213 -> 244
      214 -> 2
      215 -> 208
      216 -> 62
      217 -> 198
      218 -> 56
      219 -> 46
      220 -> 60
      221 -> 173
      222 -> 187
      223 -> 0
      224 -> 190
      225 -> 64
      226 -> 192
      227 -> 209
      228 -> 129
      229 -> 51
      230 -> 237
      231 -> 39
      232 -> 145
      233 -> 221
      234 -> 141
      235 -> 214
      236 -> 105
      237 -> 80
      238 -> 167
      239 -> 68
      240 -> 150
      241 -> 251
      242 -> 79
      243 -> 182
      244 -> 120
      245 -> 88
      246 -> 218
      247 -> 63
      248 -> 139
      249 -> 241
      250 -> 84
      251 -> 157
      252 -> 210
      253 -> 195
      254 -> 238
      else -> 149
    }
  }
}
