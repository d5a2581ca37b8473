package com.jetbrains.prime;

/** A probable prime found by {@link PrimeGenerator} (made through the hidden member access); its debug flag is off unless set. */
public final class Prime {
    private static boolean flag;

    public static boolean isFlagSet() { return flag; }
}
