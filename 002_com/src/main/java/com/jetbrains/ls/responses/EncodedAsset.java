package com.jetbrains.ls.responses;

/** A licence asset in its encoded form, as the licence store reads it. */
public final class EncodedAsset {
    private final String encoded;

    public EncodedAsset(String encoded) {
        this.encoded = encoded;
    }
}
