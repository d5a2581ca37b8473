/*
 * Runs the IDE's console and stack-trace filters on the backend over text that a client sends
 * through the filter provider model, and answers with highlight and hyperlink models. The
 * constructor binds two handlers on the UI thread: applyFilter computes models in a non-blocking
 * read action, and navigate later finds the clicked hyperlink again and opens it. Neither handler
 * stores the filter results. Navigation re-runs the same filters on the same text and matches on
 * model equality, so both paths must build models the same way through createModel. The helpers at
 * the end map raw attributes back to a key and rebuild the logged warning text.
 */
package com.jetbrains.rdserver.filters

import com.intellij.execution.filters.CompositeFilter
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.impl.EditorHyperlinkSupport
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.rd.util.launchOnUi
import com.intellij.unscramble.AnalyzeStacktraceUtil
import com.intellij.util.concurrency.AppExecutorUtil
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.FilterHighlighterModel
import com.jetbrains.rd.ide.model.FilterHighlighterModelBase
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdserver.core.protocolModel
import com.jetbrains.rdserver.daemon.BackendHighlighterRegistrationsHost
import com.jetbrains.rdserver.daemon.toModel

class BackendConsoleFilterHost(private val session: ClientProjectSession): LifetimedService()
{
  init {
    // Binding is tied to serviceLifetime, so the advise subscription ends and pending read actions
    // expire when the service is disposed.
    serviceLifetime.launchOnUi {
      bindWithModel()
    }
  }

  /**
   * Gives each model built by applyFilter its id and is never reset. It advances even for items
   * that createModel drops: with items a, b and c where b yields null, a gets 0, c gets 2 and id 1
   * goes unused.
   */
  private var idCounter = 0L

  private fun bindWithModel() {
    val model = session.protocolModel.filterProviderModel

    // Each item is rebuilt with the hyperlink's own id, so the match depends only on attributes,
    // offsets and the occurrence flag. The first equal item wins, and when none is found nothing
    // is navigated.
    model.navigate.advise(serviceLifetime) { navigationContext ->
      ReadAction
        .nonBlocking<Filter.ResultItem?> {
          calculateItems(navigationContext.text, navigationContext.filterKind)
            .firstOrNull { item ->
              createModel(item, navigationContext.hyperlink.id) == navigationContext.hyperlink
            }
        }.expireWhen { serviceLifetime.isNotAlive }
        .withDocumentsCommitted(session.project)
        .finishOnUiThread(ModalityState.any()) { foundItem -> foundItem?.hyperlinkInfo?.navigate(session.project) }
        .submit(AppExecutorUtil.getAppExecutorService())
    }

    // The handler returns the RdTask at once, and the background read action fills it in later.
    model.applyFilter.set { _, context ->
      val result = RdTask<List<FilterHighlighterModelBase>>()

      ReadAction
        .nonBlocking {
            // A throwing filter is logged and answered with an empty list, so the client still
            // gets a result.
            result.set(
              runCatching {
                calculateItems(context.text, context.filterKind).mapNotNull {
                  createModel(it, idCounter++)
                }
              }.getOrLogException(LOG) ?: emptyList()
            )
        }.expireWhen { serviceLifetime.isNotAlive }
        .withDocumentsCommitted(session.project)
        .submit(AppExecutorUtil.getAppExecutorService())

      result
    }
  }

  private fun calculateItems(text: String, filterKind: FilterKind): List<Filter.ResultItem> {
    val resultList = mutableListOf<Filter.ResultItem>()
    // A read-only document gives filters line and offset lookups over the text without letting
    // them change it.
    val document = DocumentImpl(text, true)
    document.setReadOnly(true)
    val filter = createFilter(filterKind)

    for (line in 0..<document.lineCount) {
      val lineStartOffset = document.getLineStartOffset(line)
      val lineText = EditorHyperlinkSupport.getLineText(document, line, true)
      val eolOffset = lineStartOffset + lineText.length
      val result = filter.applyFilter(lineText, eolOffset)
      result?.let { resultList.addAll(it.resultItems) }
    }

    // The heavy pass runs once over the whole document after the per-line pass, so its items come
    // after the line items in the list.
    if (filter.shouldRunHeavy()) {
      filter.applyHeavyFilter(document, 0, 0) { resultList.addAll(it.resultItems) }
    }

    return resultList
  }

  private fun createFilter(filterKind: FilterKind): CompositeFilter {
    val project = session.project

    // FilterKind.All turns on both groups, and the stack-trace filters come first in the
    // composite's order.
    val hasStacktrace = filterKind == FilterKind.StackTrace || filterKind == FilterKind.All
    val hasConsole = filterKind == FilterKind.Console || filterKind == FilterKind.All

    val stacktraceFilters = if (hasStacktrace) {
      AnalyzeStacktraceUtil.EP_NAME.getExtensions(project)
    } else {
      emptyList()
    }

    val consoleFilters = mutableListOf<Filter>().let {
      if (hasConsole) {
        // Every registered provider adds its default filters for the session's project.
        ConsoleFilterProvider.FILTER_PROVIDERS.getExtensionList().forEach { provider ->
          it.addAll(provider.getDefaultFilters(project))
        }
      }
      it
    }

    return CompositeFilter(project, stacktraceFilters + consoleFilters)
  }

  private fun createModel(item: Filter.ResultItem, id: Long): FilterHighlighterModelBase? {
    val scheme = EditorColorsManager.getInstance().getGlobalScheme()

    // Followed-hyperlink attributes take priority. Otherwise the key is looked up from the
    // highlight attributes and may come back null.
    val attributeKey = if (item.followedHyperlinkAttributes != null) {
      CodeInsightColors.FOLLOWED_HYPERLINK_ATTRIBUTES
    } else {
      tryRecoverKey(scheme, item.highlightAttributes)
    }

    val hyperlinkInfo = item.hyperlinkInfo
    if (hyperlinkInfo == null) {
      // A plain highlight needs a key for the client to style it, so an item with no link and no
      // recoverable key is logged and dropped.
      if (attributeKey == null) {
        LOG.warn(decodeString(1765250760 + 8771, -1765250760 - 5991, 75409270537858L.toInt()) + item.highlightAttributes)
        return null
      }
      return FilterHighlighterModel(
        attributeKey.toModel(),
        id,
        BackendHighlighterRegistrationsHost.createDefaultProperties(attributeKey),
        item.highlightStartOffset,
        item.highlightEndOffset,
      )
    }

    // Hyperlinks never need a recovered key and fall back to the standard hyperlink attributes.
    return FilterHyperlinkModel(
      hyperlinkInfo.includeInOccurenceNavigation(),
      (attributeKey ?: CodeInsightColors.HYPERLINK_ATTRIBUTES).toModel(),
      id,
      BackendHighlighterRegistrationsHost.createDefaultProperties(attributeKey ?: CodeInsightColors.HYPERLINK_ATTRIBUTES),
      item.highlightStartOffset,
      item.highlightEndOffset,
    )
  }

  companion object {
    private val LOG = logger<BackendConsoleFilterHost>()
  }
}

/**
 * Sizes both the cache and the stored-string array, and every index that decodeString computes
 * must stay below it.
 */
private const val stringCount = 11
private val decodedCache = arrayOfNulls<String>(stringCount)
// Substitution table selecting the initial key from the first character of a stored string.
private val keyTable = intArrayOf(
  34, 242, 186, 246, 35, 211, 61, 245, 0, 196,
  56, 71, 183, 97, 17, 216, 118, 157, 170, 72,
  214, 248, 81, 69, 104, 5, 207, 83, 217, 138,
  32, 23, 137, 240, 36, 200, 222, 142, 54, 3,
  153, 160, 108, 90, 148, 167, 162, 65, 12, 9,
  78, 149, 30, 140, 4, 178, 202, 232, 49, 103,
  238, 125, 57, 119, 192, 107, 243, 201, 24, 70,
  229, 79, 199, 111, 86, 220, 134, 154, 231, 187,
  1, 255, 190, 206, 91, 172, 244, 74, 112, 37,
  175, 205, 63, 100, 123, 66, 117, 250, 126, 179,
  145, 252, 128, 180, 85, 38, 77, 239, 18, 233,
  45, 212, 203, 39, 43, 20, 194, 42, 80, 251,
  16, 98, 185, 101, 158, 166, 228, 171, 40, 184,
  58, 110, 53, 254, 52, 144, 27, 48, 143, 234,
  84, 122, 82, 130, 88, 127, 2, 146, 89, 60,
  164, 204, 22, 19, 150, 169, 163, 87, 161, 28,
  51, 176, 208, 197, 173, 67, 236, 73, 47, 133,
  188, 151, 96, 25, 113, 174, 44, 109, 50, 62,
  230, 235, 124, 253, 10, 92, 21, 93, 210, 227,
  226, 215, 31, 102, 46, 76, 213, 198, 121, 33,
  105, 191, 114, 247, 132, 218, 195, 8, 189, 139,
  95, 116, 135, 64, 14, 11, 13, 41, 94, 99,
  223, 159, 120, 237, 59, 141, 129, 7, 155, 15,
  249, 221, 224, 177, 225, 209, 68, 241, 168, 29,
  165, 152, 193, 55, 136, 106, 147, 115, 75, 219,
  131, 182, 156, 181, 6,
)
// Per-position masks applied to every stored chunk.
private val chunkMask = intArrayOf(45, 117, 93, 116, 93, 21, 53)

// Stored strings: each block starts with a chunk of the given length, every further chunk is prefixed by its length.
private val decodedStrings: Array<String?> by lazy {
  // Each triple holds data, the length of its first chunk and a seed. After the first chunk, each
  // chunk's length is read from the character just before it, and count runs on across all blocks.
  val strings = arrayOfNulls<String>(stringCount)
  var count = 0
  for ((data, firstLength, seed) in listOf(Triple("", 7, 105), Triple("", 19, 54))) {
    var offset = 0
    var length = firstLength
    while (true) {
      val chars = data.substring(offset, offset + length).toCharArray()
      for (index in chars.indices) {
        // The mask index restarts at every chunk, so the character at index 9 of a chunk uses
        // chunkMask[2].
        chars[index] = (chars[index].code xor (seed xor chunkMask[index % 7])).toChar()
      }
      strings[count++] = String(chars).intern()
      offset += length
      if (offset >= data.length) break
      length = data[offset].code
      offset++
    }
  }
  strings
}

private fun tryRecoverKey(scheme: EditorColorsScheme, attributes: TextAttributes?): TextAttributesKey? {
  if (attributes == null) return null
  // This scans every registered key in order. When several keys share equal attributes, the first
  // one wins, and null attributes give null.
  return TextAttributesKey.getAllKeys().firstOrNull { scheme.getAttributes(it) == attributes }
}

private fun decodeString(_k1: Int, _k2: Int, _k3: Int): String {
    // The index comes from the first and third arguments only. An index of stringCount or more
    // throws an index error.
    var charIdx = _k1 xor _k3 xor 0xffffc78c.toInt()
    charIdx = charIdx and 0xffff
    val cached = decodedCache[charIdx]
    // Once a string is cached, later calls for that index return it whatever _k2 is.
    if (cached != null) return cached
    val str = decodedStrings[charIdx]!!
    val elements = str.toCharArray()
    val lstInt = elements[0].code and 0xff
    // keyTable has 255 entries, so only a low byte of 255 falls back to 26.
    val key = if (lstInt < keyTable.size) keyTable[lstInt] else 26
    val mixed = _k2 xor _k3
    var k1 = mixed and 0xff
    // The add-256 steps keep both keys in 0..255. For example, a byte of 10 with key 34 becomes 10
    // + 256 − 34 = 232.
    var k2 = (mixed and 0xffff) ushr 8
    if (k1 < key) k1 += 256
    k1 -= key
    if (k2 < key) k2 += 256
    k2 -= key
    // Even positions use k1 and odd ones use k2. After each character, its key is rotated left by
    // 5 bits within a byte and mixed with that character's low byte, so each output depends on all
    // earlier characters at the same parity.
    for (index in elements.indices) {
        if (index % 2 == 0) {
            elements[index] = (elements[index].code xor k1).toChar()
            val cast = elements[index].code and 0xff
            k1 = ((k1 shl 5) or (k1 ushr 3))
            k1 = (k1 xor cast) and 0xff
        } else {
            elements[index] = (elements[index].code xor k2).toChar()
            val cast = elements[index].code and 0xff
            k2 = ((k2 shl 5) or (k2 ushr 3))
            k2 = (k2 xor cast) and 0xff
        }
    }
    val decoded = String(elements).intern()
    decodedCache[charIdx] = decoded
    return decoded
}
