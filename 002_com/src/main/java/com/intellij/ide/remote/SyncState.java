package com.intellij.ide.remote;

/** The state of the plug-in source a {@link PluginStateSync} compares with (its constant is read through the hidden member access). */
final class SyncState {
}
