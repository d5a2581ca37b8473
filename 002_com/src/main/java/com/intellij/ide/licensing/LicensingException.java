package com.intellij.ide.licensing;

/** A licence that cannot be read or checked (its details are read through the hidden member access). */
public class LicensingException extends Exception {
    public LicensingException(String message) {
        super(message);
    }
}
