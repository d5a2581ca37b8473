package com.intellij.ide.actions.links;

import java.util.concurrent.CompletionStage;

/** A contacts list entry with a name and details that load in the background. */
public interface NamedContact {
    CompletionStage<?> load();
}
