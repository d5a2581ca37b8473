package com.jetbrains.rdserver.quickDoc

import com.intellij.model.Pointer
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.editor.EditorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.backend.documentation.DocumentationLinkHandler
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.DocumentationTarget
import com.intellij.platform.backend.documentation.DocumentationTargetProvider
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.intellij.platform.backend.presentation.TargetPresentation
import com.jetbrains.rd.ide.model.TextControlId
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File

class BackendEditorMouseHoverPopupHostTest {
  class WordTarget(val word: String) : DocumentationTarget, Pointer<WordTarget> {
    override fun createPointer() = this
    override fun dereference() = this
    override fun computeDocumentation() = DocumentationResult.documentation("doc of $word")
    override fun computePresentation() = object : TargetPresentation {
      override fun getBackgroundColor() = null
      override fun getIcon() = null
      override fun getPresentableText() = word
      override fun getPresentableTextAttributes() = null
      override fun getContainerText() = null
      override fun getContainerTextAttributes() = null
      override fun getLocationText() = "words"
      override fun getLocationIcon() = null
    }
  }

  @Test
  fun `a quick-doc session gives the target's documentation at the offset and follows links`(@TempDir dir: File) = runBlocking {
    val registration = Disposer.newDisposable()
    DocumentationTargetProvider.EP_NAME.getPoint().registerExtension(DocumentationTargetProvider { file, offset ->
      listOf(WordTarget(file.virtualFile.ioFile.readText().substring(offset).substringBefore(' ')))
    }, registration)
    DocumentationLinkHandler.EP_NAME.getPoint().registerExtension(DocumentationLinkHandler { _, url -> LinkResolveResult.resolvedTarget(WordTarget(url)) }, registration)
    try {
      val project = Project("docs", dir.path)
      val file = VirtualFile(File(dir, "a.txt").apply { writeText("hello quick world") })
      val editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().getDocument(file), project, file)
      val host = BackendEditorMouseHoverPopupHost(ClientProjectSession(project))
      val session = host.getQuickDocSession(editor, TextControlId(file.path, 1), 6)!!
      assertEquals("doc of quick", session.initialInfo?.descriptionHtml?.parts?.single()?.text)
      assertEquals("doc of other", session.fetchInfoByLink.startSuspending(com.jetbrains.rd.util.lifetime.Lifetime.Eternal, "other")?.descriptionHtml?.parts?.single()?.text)
      EditorFactory.getInstance().releaseEditor(editor)
    } finally {
      Disposer.dispose(registration)
    }
  }
}
