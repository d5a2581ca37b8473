package com.jetbrains.rider.test.scriptingApi

import com.intellij.openapi.util.SystemInfo

/**
 * These set JVM-wide system properties, so they only affect code that reads them after this call.
 */
fun updateSystemProperties() {
    System.setProperty("database.show.search.tab", "false")
    System.setProperty("vcs.empty.toolwindow.show", "false") // disable empty toolwindows
    System.setProperty("FilePageCache.THROW_ERROR_ON_DUPLICATE_STORAGE_REGISTRATION", "false")
    // Set only on macOS, where it keeps the test process out of the Dock.
    if (SystemInfo.isMac) {
        System.setProperty("apple.awt.UIElement", "true")
    }
    System.setProperty("idea.log.leaked.projects.in.tests", "false")
    System.setProperty("javascript.linters.prevent.detection", "true")
}

fun patchRegistryProperties() {
    // Timeout of -1 means waiting forever for a backend freeze
    System.setProperty("patch.engine.backend.freeze.timeout", "-1")
    // switch off in-memory highlighting cache
    System.setProperty("rider.editor.inmemory.markup.cache", "0")
    // switch off disk caching of highlighting
    System.setProperty("rider.editor.markup.disk.cache", "false")
    System.setProperty("clear.selection.in.tests", "disabled")
}

fun setRiderPlatformPrefix() {
    System.setProperty("idea.platform.prefix", "Rider")
}
