package com.intellij.ide.remote;

/** Where a session asks for consent (asked through the hidden member access; the consent dialogs ask it directly). */
public interface ConsentHost {
    ConsentService requestConsent(short keyHigh, short keyMid, String requestText, ConsentCallback callback, int keyLow,
                                  java.util.Map parameters);
}
