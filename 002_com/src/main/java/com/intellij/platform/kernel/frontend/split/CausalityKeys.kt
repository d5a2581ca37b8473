package com.intellij.platform.kernel.frontend.split

// The metadata keys of a frontend-to-backend call: the client's clock and patch-engine state on the request, the
// backend's clock on the result.
internal const val CLIENT_CLOCK_KEY = "clientClock"
internal const val PATCH_ENGINE_KEY = "patchEngine"
internal const val SERVER_CLOCK_KEY = "serverClock"
