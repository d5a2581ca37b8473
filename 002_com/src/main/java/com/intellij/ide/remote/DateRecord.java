package com.intellij.ide.remote;

/** A line of the error details for a context without a dated item. */
public final class DateRecord {
    final String context;

    public DateRecord(short keyHigh, short keyMid, String context, int keyLow) {
        this.context = context;
    }
}
