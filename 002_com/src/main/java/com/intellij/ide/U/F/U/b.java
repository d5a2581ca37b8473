package com.intellij.ide.U.F.U;

/** A licence card of a session, built for a product descriptor. */
public interface b<T> {
}
