package com.jetbrains.rider.model.nova.debugger.browser

import com.jetbrains.rd.generator.nova.Ext
import com.jetbrains.rd.generator.nova.PredefinedType
import com.jetbrains.rd.generator.nova.PredefinedType.int
import com.jetbrains.rd.generator.nova.PredefinedType.void
import com.jetbrains.rd.generator.nova.call
import com.jetbrains.rd.generator.nova.field
import com.jetbrains.rd.generator.nova.immutableList
import com.jetbrains.rd.generator.nova.list
import com.jetbrains.rd.generator.nova.property
import com.jetbrains.rd.generator.nova.sink
import com.jetbrains.rd.generator.nova.write

object FrontendToBrowserHubModel : Ext(FrontendToBrowserHubRoot) {
    /**
     * browserId is fixed, while pages come and go through availablePages.
     */
    private val RdBrowserInstance by classdef {
        field("browserId", PredefinedType.string)

        list("availablePages", RdPageInfo)

        // Called when the browser terminates (process exit, or killed)
        sink("onTermination", PredefinedType.int)

        // Takes a page id string and returns the connected page; closePage takes the same kind of
        // id.
        call("attachToPage", PredefinedType.string, RdConnectedPage)
        call("closePage", PredefinedType.string, void)
        call("closeBrowser", void, void)
    }

    private val RdPageInfo by classdef {
        field("pageId", PredefinedType.string)
        // url, title and iconUrl are properties, so they can change while pageId stays fixed.
        property("url", PredefinedType.string)
        property("title", PredefinedType.string)
        property("iconUrl", PredefinedType.string)
    }

    private val RdConnectedPage by classdef {
        field("pageId", PredefinedType.string)

        // The most common is for this list to contain 0 or 1 entries. But several Mono Runtimes could be running on the
        // page simultaneously, e.g. shell, workers, etc.
        //
        // This list is populated through property changes as runtimes are discovered.
        list("availableMonoRuntimes", RdMonoRuntimeInfo)
        // Holds runtime ids only, without the generation that availableMonoRuntimes entries carry.
        list("connectedMonoRuntimes", PredefinedType.int)

        // For internal use only
        sink("onRefresh", void)
        sink("onNavigate", PredefinedType.string)

        // Called when the page is destroyed (e.g. user closed the tab, or the page has decided to go away to another)
        sink("onDestroy", PredefinedType.int)

        // Used to close a tab
        call("close", void, void)
    }

    /**
     * A structdef, so each entry is an immutable value carrying the same id pair as RdMonoRuntime.
     */
    private val RdMonoRuntimeInfo by structdef {
        field("runtimeId", PredefinedType.int)
        field("generation", PredefinedType.int)
    }

    init {
        call("attachToChrome", structdef("RdChromeAttachRequest") {
            field("userProfileFolder", PredefinedType.string)
        }, RdBrowserInstance)

        call("startWorkerServer", void, int)

        // An immutable list, so each change replaces the whole set of categories at once.
        property("traceCategories", PredefinedType.string.immutableList())
            .write
    }
}
