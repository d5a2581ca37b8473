package com.jetbrains.U.J.J.J.J.w;

/** A message digest of one signature algorithm (digests through the hidden member access). */
public final class H {
}
