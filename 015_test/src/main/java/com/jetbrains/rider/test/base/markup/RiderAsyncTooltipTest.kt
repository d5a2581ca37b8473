/*
 * Checks highlighter tooltips that are filled in asynchronously, writing each one into the markup
 * dump. Both tests wait for the daemon before reading highlighters. doTest dumps only highlighters
 * matching the given ids and waits for each tooltip as it is printed. testAllTooltips first reads
 * every tooltip, waits once for them all, and then dumps only highlighters whose tooltip has
 * arrived.
 */
package com.jetbrains.rider.test.base.markup

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.jetbrains.rdclient.util.idea.pumpMessages
import com.jetbrains.rider.test.base.BaseTestWithMarkup
import com.jetbrains.rider.test.scriptingApi.waitForDaemon
import com.jetbrains.rider.test.scriptingApi.`is`
import java.time.Duration

abstract class RiderAsyncTooltipTest : BaseTestWithMarkup() {
    protected fun doTest(vararg ids: String) {
        doTestWithMarkupModel {
            waitForDaemon()
            dumpHighlightersTree({
                // A highlighter is dumped if it matches any of the ids; with no ids, nothing
                // matches.
                ids.any { id -> (it `is` id) }
            }, {
                val tooltip = (it.errorStripeTooltip as? HighlightInfo)?.apply {
                    // Pumps UI messages until this tooltip is set, with a three-second limit for
                    // each highlighter.
                    pumpMessages(Duration.ofSeconds(3)) { toolTip != null }
                }
                "tooltip: '${tooltip?.toolTip ?: "(no tooltip)"}'"
            })
        }
    }

    /**
     * The defaults point at Program.cs in the active solution.
     */
    protected fun testAllTooltips(sourceFile: String = "Program.cs", testFilePath: String = "$activeSolution/Program.cs") {
        doTestWithMarkupModel(sourceFile, testFilePath) {
            waitForDaemon()
            requestAllTooltips()

            dumpHighlightersTree({
                val tooltip = (it.errorStripeTooltip as? HighlightInfo)
                // Highlighters whose tooltip is still null after the wait are left out of the
                // dump.
                tooltip?.toolTip != null
            }, {
                val tooltip = (it.errorStripeTooltip as? HighlightInfo)
                val tooltipValue = tooltip?.toolTip ?: "(no tooltip)"
                "tooltip: '${tooltipValue}'"
            })
        }
    }

    private fun requestAllTooltips() {
        // Make sure we've requested the tooltip from all highlighters
        val highlightInfos = markupAdapter.allHighlighters
            .mapNotNull { it.errorStripeTooltip as? HighlightInfo }
        // Only the getter's side effect matters here; the returned value is discarded.
        highlightInfos.forEach { it.toolTip }

        // Then wait for the requested tooltips to become available
        pumpMessages(Duration.ofSeconds(1)) { highlightInfos.all { it.toolTip != null } }
    }
}
