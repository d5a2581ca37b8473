package com.intellij.ide.U.J;

/** An option key a licence-server result is asked for. */
public final class F {
}
