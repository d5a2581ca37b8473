package com.jetbrains.U.J;

/** A signature handler factory that {@link JG} installs (its handler is made through the hidden member access). */
public final class JA {
}
