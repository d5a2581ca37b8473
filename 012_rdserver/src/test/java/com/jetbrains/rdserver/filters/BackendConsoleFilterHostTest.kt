package com.jetbrains.rdserver.filters

import com.intellij.codeWithMe.ClientId
import com.intellij.execution.filters.ConsoleFilterProvider
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.UrlFilter
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.ide.model.FilterContext
import com.jetbrains.rd.ide.model.FilterHyperlinkModel
import com.jetbrains.rd.ide.model.FilterKind
import com.jetbrains.rd.ide.model.filterProviderModel
import com.jetbrains.rdserver.core.protocolModel
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import javax.swing.SwingUtilities

class BackendConsoleFilterHostTest {
  @Test
  fun `console text gets the hyperlinks of the console filters, stack trace filtering does not run them`() = runBlocking {
    val registration = Disposer.newDisposable()
    ConsoleFilterProvider.FILTER_PROVIDERS.getPoint().registerExtension(object : ConsoleFilterProvider {
      override fun getDefaultFilters(project: Project) = arrayOf<Filter>(UrlFilter())
    }, registration)
    val session = ClientProjectSession(Project("console", null), ClientId("client"))
    val host = BackendConsoleFilterHost(session)
    try {
      SwingUtilities.invokeAndWait {}
      val model = session.protocolModel.filterProviderModel
      val text = "see https://a.test/x\nand http://b.test"
      val links = model.applyFilter.startSuspending(FilterContext(text, FilterKind.Console)).map { it as FilterHyperlinkModel }
      assertEquals(listOf("https://a.test/x", "http://b.test"), links.map { text.substring(it.start, it.end) })
      assertEquals(emptyList<Any>(), model.applyFilter.startSuspending(FilterContext(text, FilterKind.StackTrace)))
    } finally {
      host.dispose()
      Disposer.dispose(registration)
    }
  }
}
