package com.jetbrains.rdserver.ui.intentions

import com.intellij.codeInsight.intention.IntentionAction
import com.intellij.codeInsight.intention.preview.IntentionPreviewInfo
import com.intellij.openapi.diagnostic.Logger
import com.jetbrains.ide.model.popups.RdIntentionPreviewInfo
import java.util.concurrent.atomic.AtomicInteger

internal val LOG: Logger = Logger.getInstance(AltEnterMenu::class.java)

/** Ids of the menu items, unique across menus. */
internal val idCounter = AtomicInteger()

/** The preview as the client shows it; none for an empty preview. */
internal fun IntentionPreviewInfo.toRd(): RdIntentionPreviewInfo? = when (this) {
  is IntentionPreviewInfo.Html -> RdIntentionPreviewInfo(content, null, null)
  is IntentionPreviewInfo.CustomDiff -> RdIntentionPreviewInfo(null, originalText, modifiedText)
  IntentionPreviewInfo.EMPTY -> null
}

/** Marks UI that an intention opens while it runs, so that it goes to the client that invoked it. */
object IntentionActionFeelLuckyUiMarker {
  class Token(val intention: IntentionAction)

  fun createToken(intention: IntentionAction): Token = Token(intention)
}
