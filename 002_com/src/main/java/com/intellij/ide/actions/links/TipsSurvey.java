package com.intellij.ide.actions.links;

import java.util.concurrent.CompletionStage;

/** The subscription tips a session offers: refreshed, with named flags set and read. */
interface TipsSurvey {
    CompletionStage<Void> refreshTips();

    void setFlag(String key, short keyHigh, short keyMiddle, boolean enabled, int keyLow);

    boolean hasFlag(long key, String flag);

    boolean isEnabled(long key);
}
