package com.jetbrains.rider.test.teamcity

import com.jetbrains.rider.test.TestDirectories
import com.jetbrains.rider.test.framework.TestFrameworkSettings
import com.jetbrains.rider.test.framework.processor.TestProcessor
import com.jetbrains.rider.test.testng.getFullTestName
import org.testng.ITestResult
import java.io.File

/**
 * Collects the README.md that performance tests leave in their log folder and, when
 * BUILD_PERFORATOR_REPORT_HTML is set, writes one index.html linking them into the performance data folder.
 */
class PerformanceReadMeHtmlReporter {
  private val readmes = mutableListOf<Pair<String, File>>()

  fun reportReadme(testResult: ITestResult) {
    val testProcessor = testResult.instance as? TestProcessor<*> ?: return
    if (!testProcessor.hasTestMethod) return
    val readme = testProcessor.testMethod.logDirectory.resolve("README.md").takeIf { it.isFile } ?: return
    readmes += testResult.getFullTestName() to readme
  }

  fun buildHtml(): File? {
    if (!TestFrameworkSettings.Reports.buildPerforatorReportHtml || readmes.isEmpty()) return null
    val html = TestDirectories.performanceDataDirFile.apply { mkdirs() }.resolve("index.html")
    html.writeText(readmes.joinToString("\n", "<html><body><ul>\n", "\n</ul></body></html>\n") { (name, file) ->
      "<li><a href=\"${file.toURI()}\">$name</a></li>"
    })
    return html
  }
}
