package com.intellij.ide.U.F;

/** The presenter a session dialog makes for its settings when none is given. */
final class q implements Y {
    private final a settings;

    q(long key, a settings) {
        this.settings = settings;
    }
}
