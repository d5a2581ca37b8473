package com.jetbrains.U.J.J.J.w;

/** The digest a signature encoding names. */
public interface O {
}
