package com.intellij.ide.actions.links;

/** What a licence dialog calls back on its remote action handler (through the hidden member access). */
interface ClientActionCallback {
}
