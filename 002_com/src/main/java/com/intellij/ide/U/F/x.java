package com.intellij.ide.U.F;

/** The consent a licence request is made with. */
public interface x {
}
