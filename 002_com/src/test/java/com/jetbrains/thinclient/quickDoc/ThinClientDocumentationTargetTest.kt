package com.jetbrains.thinclient.quickDoc

import com.intellij.openapi.project.Project
import com.intellij.platform.backend.documentation.DocumentationResult
import com.intellij.platform.backend.documentation.LinkResolveResult
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.ide.model.QuickDocElementInfo
import com.jetbrains.rd.ide.model.QuickDocSession
import com.jetbrains.rd.ide.model.RichAttributedTextModel
import com.jetbrains.rd.ide.model.RichTextPart
import com.jetbrains.rd.ide.model.TextControlId
import com.jetbrains.rd.ide.model.quickDocHostModel
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rider.protocol.InProcessProtocolHost
import com.jetbrains.rider.protocol.ProjectProtocolHost
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class ThinClientDocumentationTargetTest {
  private fun info(text: String) = QuickDocElementInfo(RichAttributedTextModel(listOf(RichTextPart(text, bold = true))), "at $text", null)

  @Test
  fun `documentation and links come from the host's session at the target's offset`() = runBlocking {
    val project = Project("docs", null)
    project.registerService(ProjectProtocolHost::class.java, ProjectProtocolHost(InProcessProtocolHost("backend")))
    project.frontendProjectSession.protocolModel.quickDocHostModel.startQuickDocSession.set { _, request ->
      RdTask.fromResult(QuickDocSession(info("offset ${request.offset}")).also { session ->
        session.fetchInfoByLink.set { _, url -> RdTask.fromResult(info(url)) }
      })
    }
    val target = ThinClientEditorDocumentationTargetProvider(project).documentationTargets(TextControlId("a.txt", 1), 7).single() as ThinClientDocumentationTarget
    val doc = (target.computeDocumentation() as DocumentationResult.AsyncDocumentation).supplier()
    assertEquals("<b>offset 7</b>", doc?.html)
    assertEquals("at offset 7", target.computePresentation().locationText)
    val linked = (target.resolveLink("psi_element://x") as LinkResolveResult.Resolved).target
    assertEquals("<b>psi_element://x</b>", ((linked.computeDocumentation() as DocumentationResult.AsyncDocumentation).supplier())?.html)
  }
}
