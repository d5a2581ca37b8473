package com.jetbrains.U.J.J.J.w;

/** The algorithm identifier a signature encoding names. */
public interface x {
}
