package com.jetbrains.U.J.J.J.J.J;

/** The saved key parameters a signature is checked with. */
public interface H {
}
