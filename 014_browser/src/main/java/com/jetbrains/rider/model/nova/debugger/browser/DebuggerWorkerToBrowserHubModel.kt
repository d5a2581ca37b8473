package com.jetbrains.rider.model.nova.debugger.browser

import com.jetbrains.rd.generator.nova.Ext
import com.jetbrains.rd.generator.nova.PredefinedType
import com.jetbrains.rd.generator.nova.array
import com.jetbrains.rd.generator.nova.call
import com.jetbrains.rd.generator.nova.field
import com.jetbrains.rd.generator.nova.property
import com.jetbrains.rd.generator.nova.sink

object DebuggerWorkerToBrowserHubModel : Ext(DebuggerWorkerToBrowserHubRoot) {
    // This is set from within the browser extension when the runtime starts behind the scenes. The important thing here
    // is that the id of the instance does not change once it is started
    private val RdMonoRuntime by classdef {
        // runtimeId and generation are fields, so they stay fixed once the instance exists. The
        // same pair also appears in RdRuntimeAttachRequest and in RdMonoRuntimeInfo.
        field("runtimeId", PredefinedType.int)
        field("generation", PredefinedType.int)

        // This is a property rather than a field, so both sides see each change of the state after
        // creation.
        property("state", RdMonoRuntimeState)

        sink("onDestroy", PredefinedType.int)

        // This is just a nice way to pass events from the debuggee to the backend debugger worker.
        sink("onRuntimeEvent", PredefinedType.byte.array())

        // Analogous to `onRuntimeEvent`, this is a way for the backend debugger worker to send commands to the
        // debuggee and get a response back.
        call("sendRuntimeCommand", PredefinedType.byte.array(), PredefinedType.byte.array())
    }

    /**
     * The values are declared in the order an instance moves through them.
     */
    private val RdMonoRuntimeState = enum {
        +"Initializing"         // Instances start out in this state
        +"ReadyToAttach"        // Once assembly is loaded, we're ready to attach to
        +"DebuggerAttached"     // After a debugger attached
    }

    private val RdAppEnvironmentInfo by structdef {
        // Path to the output assembly relative to the web application's URL. It's used by the debugger worker to
        // create an instance of RdMonoRuntime
        field("outputAssemblyPath", PredefinedType.string)
    }

    init {
        // The request repeats the browserId and pageId strings used by FrontendToBrowserHubModel,
        // together with the runtime's runtimeId and generation.
        call("attachToRuntime", structdef("RdRuntimeAttachRequest") {
            field("browserId", PredefinedType.string)
            field("pageId", PredefinedType.string)

            field("runtimeId", PredefinedType.int)
            field("generation", PredefinedType.int)

            field("appEnvironmentInfo", RdAppEnvironmentInfo)
        }, RdMonoRuntime)
    }
}
