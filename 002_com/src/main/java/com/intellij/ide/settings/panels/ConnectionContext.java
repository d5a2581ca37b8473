package com.intellij.ide.settings.panels;

/** What a server connection panel is made in (handed on). */
interface ConnectionContext {
}
