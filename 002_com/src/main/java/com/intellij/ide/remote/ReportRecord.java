package com.intellij.ide.remote;

import java.util.Date;

/** A line of the error details: a context name and the date of its licence item. */
public final class ReportRecord {
    final String contextName;
    final Date date;

    public ReportRecord(String contextName, short keyHigh, Date date, short keyMid, int keyLow) {
        this.contextName = contextName;
        this.date = date;
    }
}
