package com.intellij.ide.remote;

/** A probe value the account facade hands to a licence's value lookup (the lookup is hidden). */
public final class ValueProbe {
}
