package com.intellij.ide.U.J;

/** An entry a licence confirmation is run for. */
public interface J3 {
}
