package com.intellij.ide.U.F;

/** The failure a licence confirmation ends with when no session mode lets it run. */
public final class JY extends RuntimeException {
}
