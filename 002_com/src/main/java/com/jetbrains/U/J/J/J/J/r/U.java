package com.jetbrains.U.J.J.J.J.r;

/** The padding engine of a signature cipher. */
public final class U {
}
