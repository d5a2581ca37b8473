/*
 * Supplies quick documentation for a position in an editor by asking a host model over the rd
 * protocol. A target either gets a lifetime, session and element info passed in, or starts a
 * session on first need and caches that session's initial info. The presentation reads the cached
 * info for its location text and icon. computeDocumentation turns the element's attributed
 * description into HTML. resolveLink fetches info for a link through the same session and wraps it
 * in a new target that shares the lifetime and session.
 */
package com.jetbrains.thinclient.quickDoc

import com.intellij.model.Pointer
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.IconModel
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.ide.model.SessionRequest
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.ui.RichTextHtmlUtils
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import java.awt.Color
import javax.swing.Icon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.jetbrains.annotations.Nls

internal class ThinClientDocumentationTarget(
  private val provider: ThinClientEditorDocumentationTargetProvider,
  private val editorId: TextControlId,
  private val offset: Int,
  private val initialLifetime: Lifetime? = null,
  private val initialSession: QuickDocSession? = null,
  private val initialElementInfo: QuickDocElementInfo? = null,
) : DocumentationTarget, Pointer<ThinClientDocumentationTarget> {
  private val scope = CoroutineScope(Dispatchers.IO)
  /**
   * Taken from the provider only when no initial lifetime was given, and only when lifetime is
   * first read.
   */
  private val newLifetime by lazy { provider.getNextLifetime() }
  val lifetime: Lifetime
    get() = initialLifetime ?: newLifetime

  /**
   * With lazy start, the request is sent only on the first await, and later awaits share its
   * result. It also fills computedQuickDocInfo, so the presentation getters, which cannot suspend,
   * can read the info afterwards.
   */
  private val quickDocSessionAsync: Deferred<QuickDocSession?> = scope.async(start = CoroutineStart.LAZY) {
    val request = SessionRequest(editorId, offset)
    val quickDocHostModel = provider.getProject().frontendProjectSession.protocolModel.quickDocHostModel
    quickDocHostModel.startQuickDocSession.startSuspending(lifetime, request).also {
      computedQuickDocInfo = it?.initialInfo
    }
  }

  /**
   * Stays null until the lazy session request completes, so location text and icon are null before
   * that.
   */
  private var computedQuickDocInfo: QuickDocElementInfo? = null

  /**
   * A dead lifetime yields null without sending a request. A session that was passed in is used
   * instead of creating a new one.
   */
  private suspend fun tryGetOrCreateQuickDocSession(): QuickDocSession? {
    return if (lifetime.isNotAlive) {
      null
    } else initialSession ?: quickDocSessionAsync.await()
  }

  /**
   * Info that was passed in wins: a target built by resolveLink shows the link's info, not the
   * session's initial info.
   */
  private suspend fun tryGetOrCreateQuickDocElementInfo(): QuickDocElementInfo? {
    return initialElementInfo ?: tryGetOrCreateQuickDocSession()?.initialInfo
  }

  /**
   * The target acts as its own pointer, so dereferencing gives back the same instance with its
   * cached session and info.
   */
  override fun createPointer(): Pointer<out DocumentationTarget> {
    return this
  }

  override fun dereference(): ThinClientDocumentationTarget {
    return this
  }

  override fun computePresentation(): TargetPresentation {
    return object : TargetPresentation {
      override fun getBackgroundColor(): Color? {
        return null
      }

      override fun getIcon(): Icon? {
        return null
      }

      override fun getPresentableText(): String {
        return PlatformFrontendSplitBundle.message("")
      }

      override fun getPresentableTextAttributes(): TextAttributes? {
        return null
      }

      override fun getContainerText(): String? {
        return null
      }

      override fun getContainerTextAttributes(): TextAttributes? {
        return null
      }

      override fun getLocationText(): String? {
        // Info that was passed in is preferred over info cached from the lazily started session.
        val info = initialElementInfo ?: computedQuickDocInfo ?: return null
        return info.locationText
      }

      override fun getLocationIcon(): Icon? {
        val info = initialElementInfo ?: computedQuickDocInfo ?: return null

        val locationIcon: IconModel?
        locationIcon = info.locationIcon;
        return if (locationIcon == null) {
          null
        }
        else {
          locationIcon.fromModel()
        }
      }
    }
  }

  override fun computeDocumentation(): DocumentationResult {
    return DocumentationResult.asyncDocumentation {
      // If there is no session or info, no description, or no HTML, the result is null.
      val info = tryGetOrCreateQuickDocElementInfo() ?: return@asyncDocumentation null
      val descriptionHtml: RichAttributedTextModel = info.descriptionHtml ?: return@asyncDocumentation null
      val html: @Nls String = RichTextHtmlUtils.highlightAttributedParts(descriptionHtml) ?: return@asyncDocumentation null
      DocumentationResult.documentation(html)
    }
  }

  suspend fun resolveLink(url: String): LinkResolveResult? {
    val session = tryGetOrCreateQuickDocSession() ?: return null
    // The new target reuses this lifetime and session, so following a link never starts a second
    // session.
    val newAdditionalInfo = session.fetchInfoByLink.startSuspending(lifetime, url)
    return LinkResolveResult.resolvedTarget(ThinClientDocumentationTarget(provider, editorId, offset, lifetime, session,
                                                                          newAdditionalInfo))
  }
}
